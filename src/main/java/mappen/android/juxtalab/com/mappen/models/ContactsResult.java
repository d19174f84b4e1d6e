/*
 * Bundles one contact-loading result: the grouped DeviceContacts, the flat SingleDeviceContact
 * rows and a runningBackground flag.
 */
package mappen.android.juxtalab.com.mappen.models;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.db.data.SingleDeviceContact;

public class ContactsResult {
    public ArrayList<DeviceContact> contacts;
    public ArrayList<SingleDeviceContact> deviceContacts;
    /**
     * The true initializer is always overwritten, because the only constructor assigns this field.
     */
    public boolean runningBackground = true;

    public ContactsResult(ArrayList<DeviceContact> contacts, ArrayList<SingleDeviceContact> dContacts, boolean runningBackground) {
        this.deviceContacts = dContacts;
        this.contacts = contacts;
        this.runningBackground = runningBackground;
    }
}
