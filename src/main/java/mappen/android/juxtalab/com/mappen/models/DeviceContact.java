/*
 * Serializable address-book contact that holds several phones and emails and a selection flag. It
 * can be built empty or from one SingleDeviceContact, whose single email and phone each become a
 * one-element list. It also offers a case-insensitive name comparator and a one-line summary
 * string.
 */
package mappen.android.juxtalab.com.mappen.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import mappen.android.juxtalab.com.mappen.db.data.SingleDeviceContact;

public class DeviceContact implements Serializable {

    public String recordId;
    public String name;
    public ArrayList<Phone> phones;
    public ArrayList<String> emails;

    public boolean selected;

    /**
     * Sorts by name ignoring case; a null name sorts as an empty name.
     */
    public static Comparator<DeviceContact> getNameComparator() {
        return new Comparator<DeviceContact>() {
            @Override
            public int compare(DeviceContact lhs, DeviceContact rhs) {
                return (lhs.name == null ? "" : lhs.name).compareToIgnoreCase(rhs.name == null ? "" : rhs.name);
            }
        };
    }

    public DeviceContact() {

    }

    /**
     * A list stays null when the source has no email or no phone, so readers must null-check both
     * lists.
     */
    public DeviceContact(SingleDeviceContact contact) {
        this.recordId = contact.recordId;
        this.name = contact.name;
        if (contact.email != null) {
            this.emails = new ArrayList<String>();
            this.emails.add(contact.email);
        }
        if (contact.phone != null) {
            this.phones = new ArrayList<Phone>();
            // A null type is set to phone on the source object itself, so the caller's
            // SingleDeviceContact is changed too.
            if (contact.type == null) {
                contact.type = "phone";
            }
            Phone phone = new Phone(contact.type, contact.phone);
            this.phones.add(phone);
        }
    }

    /**
     * Shows No Name for a null or empty name, and only the first phone number and the first email;
     * each is empty text when its list is null or empty.
     */
    public String toString() {
        return String.format("[DeviceContact][Name: %s][Phone: %s][Email: %s]", name == null || TextUtils.isEmpty(name) ? "No Name" : name, phones != null && phones.size() > 0 ? phones.get(0).number : "", emails != null && emails.size() > 0 ? emails.get(0) : "");
    }
}
