/*
 * Status response that lists the added contacts as users and the invited entries as strings.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.User;

public class AddContactsResponse extends SimpleStatusResponse {

    public List<User> contacts;
    public List<String> invited;
}
