/*
 * Payload holding a list of device contacts and an int returnSuggestions value.
 */
package mappen.android.juxtalab.com.mappen.models.request;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.models.DeviceContact;

public class SyncContactsRequest {

    public int returnSuggestions;
    public ArrayList<DeviceContact> deviceContacts;

}
