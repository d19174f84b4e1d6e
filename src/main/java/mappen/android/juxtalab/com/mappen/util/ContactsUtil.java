/*
 * Reads the device's contacts through the ContentResolver and reshapes them for the app.
 * getContacts scans phone rows once, filters and de-duplicates the numbers into a per-contact map
 * and a flat list of SingleDeviceContact entries, and wraps both in a ContactsResult. The phone
 * and email lookups query the contacts provider and build a Pair from the first matching row, or
 * return null. The photo method returns a contact's photo bytes as a stream, and two string
 * helpers derive initials and a first name. All methods are static and share no state; the lookup
 * and photo methods use the application context from MappenApplication, while getContacts uses the
 * context it is given.
 */
package mappen.android.juxtalab.com.mappen.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ixsatro.android.commonlibrary.util.TimeUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mappen.android.juxtalab.com.mappen.application.MappenApplication;
import mappen.android.juxtalab.com.mappen.db.data.SingleDeviceContact;
import mappen.android.juxtalab.com.mappen.models.ContactsResult;
import mappen.android.juxtalab.com.mappen.models.DeviceContact;
import mappen.android.juxtalab.com.mappen.models.Phone;

public class ContactsUtil {
    private static final String TAG = "GetContacts";

    /**
     * Walks every phone Data row once, sorted by display name, and keeps only mobile, work mobile, work,
     * home and main numbers. A number seen before is skipped, so the first contact to claim it
     * keeps it. A contact that ends up with more than five accepted numbers is dropped from the
     * contact map, but its numbers stay in the flat phone list. With no resolver or no rows, both
     * lists come back empty.
     */
    public static ContactsResult getContacts(Context context) {
        // Maps contact id to contact. A contact is put here only once one of its numbers is
        // accepted, and the five-number limit can remove it again.
        HashMap<String, DeviceContact> resultContacts = new HashMap<>();
        // Acts as a set of normalised numbers already accepted across all contacts; key and value
        // are the same string.
        HashMap<String, String> distinctPhones = new HashMap<>();
        // Counts accepted numbers per contact id, and keeps counting after the contact has been
        // dropped from resultContacts.
        HashMap<String, Integer> contactPhoneCounter = new HashMap<>();
        ContentResolver cr = context.getContentResolver();
        Log.d(TAG, "Time Start:" + TimeUtil.getCurrentGMTTime());

        // Holds one entry per accepted number, in the cursor's display-name order.
        ArrayList<SingleDeviceContact> phones = new ArrayList<>();
        if (cr != null) {
            Cursor pCur = null;
            try {
                // The selection keeps only phone-kind Data rows. Sorting by display name decides
                // which contact wins a number shared by several: the one whose name sorts first.
                pCur = cr.query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID, Data.MIMETYPE,
                        CommonDataKinds.Phone.NUMBER, Contacts.DISPLAY_NAME, Data.DATA1, Data.DATA2 },
                        Data.MIMETYPE + "=?", new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
                        Contacts.DISPLAY_NAME);
            } catch (SecurityException e) {
                // If the query throws a SecurityException, pCur stays null and the method returns
                // empty lists instead of failing.
                Log.e(TAG, "Exception: " + e);
            }

            // moveToFirst is false for an empty cursor, so the do-while runs only when at least
            // one row exists.
            if (pCur != null && pCur.moveToFirst()) {
                Log.d(TAG, "record found:" + pCur.getCount());
                do {
                    // CONTACT_ID is shared by all Data rows of one contact, and it keys both
                    // resultContacts and contactPhoneCounter.
                    String recordId = pCur.getString(pCur.getColumnIndex(Data.CONTACT_ID));
                    String disPlayName = pCur.getString(pCur.getColumnIndex(Contacts.DISPLAY_NAME));
                    // DATA2 is read as a phone type; the query only returns phone rows.
                    int type = pCur.getInt(pCur.getColumnIndex(Data.DATA2));
                    String phone = pCur.getString(pCur.getColumnIndex(Data.DATA1));

                    // A row is used only when its display name is non-empty, passes
                    // ValidationUtil.isAcceptedName and does not itself pass isAcceptedPhone;
                    // contacts whose name passes the phone check are skipped.
                    if (!TextUtils.isEmpty(disPlayName)) {
                        if ((TextUtils.isEmpty(disPlayName)
                                || ValidationUtil.isAcceptedName(disPlayName))
                                && !ValidationUtil.isAcceptedPhone(disPlayName)) {
                            if (!TextUtils.isEmpty(phone)) {
                                // Numbers are normalised before validation and before the
                                // duplicate check, so distinctPhones compares normalised forms.
                                phone = ValidationUtil.getOnlyNumerics(phone);
                            }

                            // Rows of the same contact reuse the object already in the map. A
                            // fresh object is kept only if one of the branches below puts it into
                            // the map.
                            DeviceContact contact = resultContacts.get(recordId);
                            if (contact == null) {
                                contact = new DeviceContact();
                                contact.phones = new ArrayList<>();
                                contact.emails = new ArrayList<>();
                                contact.recordId = recordId;
                            }

                            // Mobile and work-mobile numbers share the "mobile" label. Every
                            // branch requires a non-empty number that ValidationUtil accepts and
                            // that no earlier row has claimed.
                            if ((type == CommonDataKinds.Phone.TYPE_MOBILE || type == CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                                    && !TextUtils.isEmpty(phone)
                                    && ValidationUtil.isValid(ValidationUtil.Type.ACCEPT_PHONE, phone)
                                    && !distinctPhones.containsKey(phone)) {
                                // The name comes from the first accepted row; later rows leave it
                                // alone.
                                if (TextUtils.isEmpty(contact.name))
                                    contact.name = disPlayName;
                                contact.phones.add(new Phone("mobile", phone));

                                SingleDeviceContact t = new SingleDeviceContact();
                                t.recordId = contact.recordId;
                                t.name = contact.name;
                                t.phone = phone;
                                t.type = "mobile";
                                phones.add(t);

                                // put runs on every accepted number. A contact already removed for
                                // exceeding the limit is therefore put back, then removed again by
                                // the check below.
                                resultContacts.put(recordId, contact);
                                distinctPhones.put(phone, phone);
                                if (contactPhoneCounter.containsKey(recordId)) {
                                    contactPhoneCounter.put(recordId,
                                            contactPhoneCounter.get(recordId) + 1);
                                } else {
                                    contactPhoneCounter.put(recordId, 1);
                                }
                                // Worked example: after its fifth accepted number a contact's
                                // counter is 5 and it stays. The sixth makes the counter 6, which
                                // is above 5, so the contact is removed, while all six numbers
                                // remain in phones and distinctPhones.
                                if (contactPhoneCounter.get(recordId) > 5) {
                                    resultContacts.remove(recordId);
                                } else {
                                    Log.d(TAG, "Adding phone:" + phone);
                                }
                            } else if (type == CommonDataKinds.Phone.TYPE_WORK && !TextUtils.isEmpty(phone)
                                    && ValidationUtil.isValid(ValidationUtil.Type.ACCEPT_PHONE, phone)
                                    && !distinctPhones.containsKey(phone)) {
                                // Same steps as the mobile branch, with the "work" label.
                                if (TextUtils.isEmpty(contact.name))
                                    contact.name = disPlayName;
                                contact.phones.add(new Phone("work", phone));

                                SingleDeviceContact t = new SingleDeviceContact();
                                t.recordId = contact.recordId;
                                t.name = contact.name;
                                t.phone = phone;
                                t.type = "work";
                                phones.add(t);

                                resultContacts.put(recordId, contact);
                                distinctPhones.put(phone, phone);
                                if (contactPhoneCounter.containsKey(recordId)) {
                                    contactPhoneCounter.put(recordId,
                                            contactPhoneCounter.get(recordId) + 1);
                                } else {
                                    contactPhoneCounter.put(recordId, 1);
                                }
                                if (contactPhoneCounter.get(recordId) > 5) {
                                    resultContacts.remove(recordId);
                                } else {
                                    Log.d(TAG, "Adding phone:" + phone);
                                }
                            } else if (type == CommonDataKinds.Phone.TYPE_HOME && !TextUtils.isEmpty(phone)
                                    && ValidationUtil.isValid(ValidationUtil.Type.ACCEPT_PHONE, phone)
                                    && !distinctPhones.containsKey(phone)) {
                                // Same steps again, for home numbers.
                                if (TextUtils.isEmpty(contact.name))
                                    contact.name = disPlayName;
                                contact.phones.add(new Phone("home", phone));

                                SingleDeviceContact t = new SingleDeviceContact();
                                t.recordId = contact.recordId;
                                t.name = contact.name;
                                t.phone = phone;
                                t.type = "home";
                                phones.add(t);

                                resultContacts.put(recordId, contact);
                                distinctPhones.put(phone, phone);
                                if (contactPhoneCounter.containsKey(recordId)) {
                                    contactPhoneCounter.put(recordId,
                                            contactPhoneCounter.get(recordId) + 1);
                                } else {
                                    contactPhoneCounter.put(recordId, 1);
                                }
                                if (contactPhoneCounter.get(recordId) > 5) {
                                    resultContacts.remove(recordId);
                                } else {
                                    Log.d(TAG, "Adding phone:" + phone);
                                }
                            } else if (type == CommonDataKinds.Phone.TYPE_MAIN && !TextUtils.isEmpty(phone)
                                    && ValidationUtil.isValid(ValidationUtil.Type.ACCEPT_PHONE, phone)
                                    && !distinctPhones.containsKey(phone)) {
                                // Main numbers are the last accepted type. A row of any other
                                // type, such as fax or pager, changes nothing, and a DeviceContact
                                // created for it above is never stored.
                                if (TextUtils.isEmpty(contact.name))
                                    contact.name = disPlayName;
                                contact.phones.add(new Phone("main", phone));

                                SingleDeviceContact t = new SingleDeviceContact();
                                t.recordId = contact.recordId;
                                t.name = contact.name;
                                t.phone = phone;
                                t.type = "main";
                                phones.add(t);

                                resultContacts.put(recordId, contact);
                                distinctPhones.put(phone, phone);
                                if (contactPhoneCounter.containsKey(recordId)) {
                                    contactPhoneCounter.put(recordId,
                                            contactPhoneCounter.get(recordId) + 1);
                                } else {
                                    contactPhoneCounter.put(recordId, 1);
                                }
                                if (contactPhoneCounter.get(recordId) > 5) {
                                    resultContacts.remove(recordId);
                                } else {
                                    Log.d(TAG, "Adding phone:" + phone);
                                }
                            }
                        }
                    }

                } while (pCur.moveToNext());
                pCur.close();
            }
        }

        Log.d(TAG, "Time end:" + TimeUtil.getCurrentGMTTime() + " size of contacts:"
                + resultContacts.size());

        // HashMap values come out in no fixed order, so the contact list loses the display-name
        // order that phones keeps.
        return new ContactsResult(new ArrayList<>(resultContacts.values()), phones, false);
    }

    /**
     * Matches a number through the PhoneLookup filter URI and returns (contact id, display name)
     * from the first matching row. It returns null when the cursor is null or empty, or when that
     * row has no display name.
     */
    public static Pair<String, String> getContactFromPhoneNumber(String aPhoneNumber) {
        Log.d(TAG, "getContactFromPhoneNumber");
        ContentResolver cr = MappenApplication.getAppContext().getContentResolver();
        // Uri.encode escapes characters such as '+' or '#' so the number stays a single path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(aPhoneNumber));
        Cursor cursor = cr.query(uri, new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME },
                null, null, null);

        String id = null;
        String disPlayName = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                disPlayName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                id = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (disPlayName != null) {
                return new Pair<>(id, disPlayName);
            }
        }
        return null;
    }

    /**
     * Returns the photo of the contact with the given contact id as an in-memory stream, or null.
     * A first Data query only checks that a photo row exists. Only after that is the id parsed and
     * the contact's photo directory queried for the PHOTO blob.
     */
    public static InputStream getContactPhotoUri(String id) {
        try {
            ContentResolver contentResolver = MappenApplication.getAppContext()
                    .getContentResolver();
            Cursor cursor = contentResolver
                    .query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=?"
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", new String[] { id }, null);
            // This cursor only confirms that a photo row exists and is closed right after.
            if (cursor != null) {
                try {
                    if (!cursor.moveToFirst()) {
                        return null; // no photo
                    }
                } finally {
                    cursor.close();
                }
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            // Any exception during the existence check yields null instead of propagating.
            e.printStackTrace();
            return null;
        }

        // This line is reached only after a photo row matched this id, and the id must parse as a
        // long here.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(id));
        Uri photoUri = Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Cursor cursor2 = MappenApplication
                .getAppContext()
                .getContentResolver()
                .query(photoUri,
                        new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null,
                        null, null);
        if (cursor2 == null) {
            return null;
        }
        try {
            if (cursor2.moveToFirst()) {
                // Column 0 is PHOTO, the only projected column. A null blob means no stored image
                // and falls through to null.
                byte[] data = cursor2.getBlob(0);
                if (data != null) {
                    // The stream wraps the byte array, so it stays readable after the finally
                    // block closes the cursor.
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor2.close();
        }
        return null;
    }

    /**
     * Looks up an email address through the Email lookup URI and builds the pair from the first
     * matching row. The local named id holds the DATA4 column and recordId holds the contact id,
     * and the pair puts recordId first. The result is null when nothing matched, or when that
     * row's DATA4 is null even though a contact id was read.
     */
    public static Pair<String, String> getContactFromEmail(String email) {
        Log.d(TAG, "getContactFromEmail");
        ContentResolver cr = MappenApplication.getAppContext().getContentResolver();
        Uri uri = Uri.withAppendedPath(CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));
        Cursor cursor = cr.query(uri, new String[] { Data.CONTACT_ID, CommonDataKinds.Email.DATA4 },
                null, null, null);

        String id = null;
        String recordId = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.DATA4));
                recordId = cursor.getString(cursor.getColumnIndex(Data.CONTACT_ID));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (id != null) {
                return new Pair<>(recordId, id);
            }
        }

        return null;
    }

    /**
     * Upper-cases the first character of each space-separated word. Example: "  mary  ann lee "
     * trims to "mary  ann lee" and splits into mary, an empty token, ann and lee; the empty token
     * is skipped and the result is "MAL". Null or empty input gives an empty string.
     */
    public static String getInitials(String name) {
        String result = "";
        if (name == null || TextUtils.isEmpty(name)) {
            return result;
        }
        String[] split = name.trim().split(" ");

        for (int i = 0; i < split.length; i++) {
            // Consecutive spaces produce empty tokens, and substring(0, 1) would throw
            // StringIndexOutOfBoundsException on one.
            if (split[i].length() > 0) {
                result += split[i].substring(0, 1).toUpperCase();
            }
        }

        return result;
    }

    /**
     * Returns the text before the first space after trimming, so "  ann lee" gives "ann". A
     * whitespace-only name trims to "", which splits into one empty token and returns "". Only the
     * space character separates words, so "ann\tlee" comes back whole.
     */
    public static String getFirstName(String name) {
        String result = "";
        if (name == null || TextUtils.isEmpty(name)) {
            return result;
        }
        String[] split = name.trim().split(" ");

        if (0 < split.length) {
            result = split[0];
        }

        return result;
    }
}
