/*
 * Push settings payload with a push token, where badge, sound and alert each default to "1".
 */
package mappen.android.juxtalab.com.mappen.models.request;

public class NotificationSettingsRequest {

    public String pushToken;
    public String badge = "1";
    public String sound = "1";
    public String alert = "1";
}
