/*
 * Status response in which Gson's SerializedName maps the JSON "contact" entry onto the user
 * field.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import com.google.gson.annotations.SerializedName;

import mappen.android.juxtalab.com.mappen.db.data.User;

public class UsernameSearchResponse extends SimpleStatusResponse {

    @SerializedName("contact")
    public User user;
}
