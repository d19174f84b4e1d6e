/*
 * Server reply holding the list of possible contacts, with no status field.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;

public class GetPossibleContactsResponse {

    public List<PossibleContact> contacts;
}
