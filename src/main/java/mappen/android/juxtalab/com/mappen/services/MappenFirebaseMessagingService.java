/*
 * Receives Firebase Cloud Messaging pushes and, only for a logged-in user, turns each one into a
 * plain notification, a cheer notification, or a start of location reporting. Data payloads carry
 * a format string plus parallel names and phones. parseMsg asks findBestName for one name per
 * placeholder, preferring the device contact found by getNameFromPhone over the name sent in the
 * payload, then formats the text. Both notification builders post under the same notification ID
 * and switch to an inbox summary when the static messages list holds more than one line. Static
 * helpers also push a launcher badge count through a broadcast.
 */
package mappen.android.juxtalab.com.mappen.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import mappen.android.juxtalab.com.mappen.LocationServiceBinder;
import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.application.MappenApplication;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.models.FCMDataPayload;
import mappen.android.juxtalab.com.mappen.services.location.ReportLocationService;

public class MappenFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MESSAGE = "body";
    /**
     * These are static, so they outlive any single service instance; the notification builders
     * read messages and numOfMessages to build the inbox summary.
     */
    private static List<String> messages = new ArrayList<>();
    private static List<String> userIds = new ArrayList<>();
    private static int numOfMessages = 0;
    /**
     * Bound to the main thread's looper, so anything posted to it runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private LocationServiceBinder mService = null;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    // [START receive_message]
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Branch priority: a notification payload with a non-empty body wins, then a non-empty
        // data message, and only when both are empty does a sendLocation value of exactly "true"
        // start location reporting; any other message is ignored.
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Map<String, String> remoteData = remoteMessage.getData();
        Log.d(TAG, "Message data remote: " + remoteData);
        // The raw data map is wrapped once; its message, category, sendLocation, names and phones
        // fields drive every later branch.
        FCMDataPayload messageData = new FCMDataPayload(remoteData);
        Log.d(TAG, "Message data notification: " + messageData);


        // Check if user is logged in
        if(ManagerFactory.getSharedContext().getDataManager().isLoggedIn()) {
            // Check if message contains a notification payload
            if (remoteMessage.getNotification() != null && !TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {
                // Notification-payload bodies are shown verbatim, with no name substitution.
                sendNotification(remoteMessage.getNotification().getBody());

                // Check if message contains data payload
            } else if (!TextUtils.isEmpty(messageData.message)) {
                // Only the exact category "locationCheer" picks the cheer notification; an empty
                // or different category falls through to the plain one.
                if(!TextUtils.isEmpty(messageData.category) && messageData.category.equals("locationCheer")){
                    sendCheerNotification(parseMsg(messageData));
                }else{
                    sendNotification(parseMsg(messageData));
                }

            } else if(!TextUtils.isEmpty(messageData.sendLocation) && messageData.sendLocation.equals("true")){
                // Case receiving message data but empty message set does not need to be displayed
                buildLocationService();
            }
        }
    }
    // [END receive_message]

    private void buildLocationService() {

        Log.d(TAG, "buildLocationService()");
        // LOCATION_PROVIDERS_ALLOWED lists the enabled providers, so a null or empty value means
        // location is off and the service is not started.
        String locationProviders = android.provider.Settings.Secure.getString(
                getContentResolver(),
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (!TextUtils.isEmpty(locationProviders)) {

            try {
                // Any exception from starting ReportLocationService is logged and dropped, so the
                // push itself never fails.
                Intent requestLocationUpdates = new Intent(this, ReportLocationService.class);
                startService(requestLocationUpdates);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }

        }
    }

    /**
     * Treats payload.message as a Formatter pattern filled with the names from findBestName; e.g.
     * "%s and %s cheered" with ["Ann", "Bo"] gives "Ann and Bo cheered". With no names, or when
     * pattern and arguments disagree and an IllegalFormatException is thrown, the unformatted
     * message is returned.
     */
    public String parseMsg(FCMDataPayload payload){

        String message = payload.message;
        String names[] = findBestName(payload); // prioritizing the contact names or member names in groups

        if(names.length > 0){
            try {
                message = String.format(payload.message, (Object[]) names);
            } catch (IllegalFormatException e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
        return message;

    }


    /**
     * Returns an empty array when the payload has no names. With phones present, slot i gets the
     * contact name for phones[i], or names[i] when the lookup finds none; the loop stops at
     * names.length, and slots with no matching phone stay null. E.g. names ["Ann", "Bo"] and
     * phones ["555"] give [contact-or-"Ann", null]. Without phones the payload's own array is
     * returned as-is.
     */
    public String[] findBestName(FCMDataPayload payload){

        String bestNames[] = new String[0];
        if(payload.names != null && payload.names.length != 0) {
            bestNames = new String[payload.names.length]; // change the size
            if(payload.phones != null){
                int i=0;
                for(String phone: payload.phones){
                    if(i >= bestNames.length){
                        break;
                    }
                    String contactName = getNameFromPhone(phone);
                    Log.d(TAG, "name from phone" + contactName);
                    if(TextUtils.isEmpty(contactName)){
                        contactName = payload.names[i];
                    }

                    bestNames[i] = contactName;
                    i++;
                }
            }else {
                bestNames = payload.names;
            }
        }

        return bestNames;
    }

    /**
     * Drops the first two characters when the number contains a plus anywhere, and two more when
     * the original starts with an uppercase letter A to Z; e.g. "+15550100" becomes "5550100".
     * Null or empty input yields null.
     */
    private String filterPhone(String phoneNumber){
        String filteredPhone = phoneNumber;
        if(!TextUtils.isEmpty(phoneNumber)) {
            if (phoneNumber.contains("+")) {
                filteredPhone = phoneNumber.substring(2);
            }

            if (phoneNumber.charAt(0) >= 'A' && phoneNumber.charAt(0) <= 'Z') {
                filteredPhone = filteredPhone.substring(2);
            }
        } else {
            filteredPhone = null;
        }
        return filteredPhone;
    }

    /**
     * Looks up each contact ID in turn and returns the display name of the first one that has a
     * row; if none match, or the array is empty, the result is null.
     */
    public String getNameFromRecordIds(String[] recordIds){

        String contactName = null;
        for(String recordId: recordIds){
            // Long.parseLong throws NumberFormatException on a non-numeric ID, which propagates to
            // the caller.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(recordId));

            String[] projection = new String[] {
                    ContactsContract.Contacts.DISPLAY_NAME,
            };

            ContentResolver contentResolver = MappenApplication.getAppContext().getContentResolver();
            Cursor cursor = contentResolver.query(uri, projection, null, null,null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        break;
                    }
                } finally {
                    // Closed in finally so the cursor is released even when the break exits the
                    // loop early.
                    cursor.close();
                }
            }
        }

        return contactName;
    }


    /**
     * Returns the display name of the first contact whose number matches phone, or null for an
     * empty phone, no match, or a failed query.
     */
    public String getNameFromPhone(String phone) {

        String contactName = null;
        if(!TextUtils.isEmpty(phone)) {
            ContentResolver contentResolver = MappenApplication.getAppContext().getContentResolver();
            // The number is URL-encoded and appended as the last path segment of PhoneLookup's
            // filter URI, which is how that table receives the number to match.
            android.net.Uri uri = android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

            String[] projection = new String[]{
                    android.provider.ContactsContract.PhoneLookup._ID,
                    android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME,
            };

            Cursor cursor = null;
            try {
                // Without permission to read contacts the query throws SecurityException; it is
                // logged, the cursor stays null, and the method returns null.
                cursor = contentResolver.query(uri, projection, null, null, null);
            } catch (SecurityException e) {
                Log.e(TAG, "Exception: " + e);
            }
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        contactName = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return contactName;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Log.d(TAG, "sendNotification.");

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and drops activities
        // stacked above it; FLAG_ONE_SHOT lets the tap intent fire only once.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // The vibrate pattern {1000, 1000} means wait one second, then vibrate for one second;
        // auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.android_status_notification)
                .setContentTitle(MappenApplication.getAppContext().getString(R.string.app_name))
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000})
                .setColor(MappenApplication.getAppContext().getResources().getColor(R.color.white))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // With more than one stored line the expanded view becomes an inbox titled with
        // numOfMessages; with zero or one, only the single content text shows.
        if(messages.size() > 1) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(numOfMessages + " New notifications");
            // Lines are added from the last list entry back to the first, so the most recently
            // appended entry appears on top.
            for (int i = messages.size() -1; i >= 0; i--) {
                inboxStyle.addLine(messages.get(i));
            }
            notificationBuilder.setStyle(inboxStyle);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each call replace whatever notification this app is currently
        // showing under that ID.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        Log.d(TAG, "sendNotification-notify manager");
    }

    /**
     * Create and show a cheer notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendCheerNotification(String messageBody) {
        Log.d(TAG, "sendCheerNotification.");

        // Built the same way as sendNotification; only the tap target differs, coming from
        // MainActivity.getCheerIntent.
        Intent intent = MainActivity.getCheerIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.android_status_notification)
                .setContentTitle(MappenApplication.getAppContext().getString(R.string.app_name))
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000})
                .setColor(MappenApplication.getAppContext().getResources().getColor(R.color.white))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if(messages.size() > 1) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(numOfMessages + " New notifications");
            for (int i = messages.size() -1; i >= 0; i--) {
                inboxStyle.addLine(messages.get(i));
            }
            notificationBuilder.setStyle(inboxStyle);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Shares ID 0 with sendNotification, so a plain notification and a cheer notification
        // replace each other.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        Log.d(TAG, "sendCheerNotification-notify manager");
    }

    /**
     * Negative counts are clamped to zero, e.g. -3 is sent as 0. When no launcher activity of this
     * package is found, nothing is broadcast.
     */
    public static void setBadge(Context context, int count) {
        int currentCount = Math.max(0, count);
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            Log.d("badgeCount", "Can not find the class to update the count ");
            return;
        }
        // The broadcast carries the count together with this app's package and launcher activity
        // name, which identify the icon to badge.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", currentCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * @param context
     * @return the fully qualified class name of current Launcher Activity
     */

    public static String getLauncherClassName(Context context) {
        // Queries every activity that handles MAIN with the LAUNCHER category and returns the
        // first one whose package matches this app's package, ignoring case; null if there is
        // none.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Only logs; the static lists and counter are not reset and persist for the life of the
        // process.
        super.onDestroy();
        Log.d(TAG, "onDestroy ");
    }

}
