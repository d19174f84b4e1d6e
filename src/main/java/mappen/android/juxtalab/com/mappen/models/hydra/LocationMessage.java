/*
 * Timed message of type 30 that carries a location payload together with a group ID, an expiry
 * defaulting to 0 and a school ID.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class LocationMessage extends AbstractBasicTimedMessage {
    @SerializedName("g")
    public String groupId;
    @SerializedName("e")
    public Integer expiry = 0;
    @SerializedName("loc")
    public LocationPayload location;
    @SerializedName("sid")
    public String schoolId;

    @Override
    public int getType() {
        return 30;
    }

    /**
     * Reads location.longitude and location.latitue directly, so location must be non-null or this
     * throws NullPointerException. The timestamp is printed as seconds times 1000.
     */
    @Override
    public String toString() {
        return String.format("[LocationMesage][Topic: %s][Timestamp: %tc][Type: %d][From: %s - %s][Message: %s - %s] long: %f, lat: %f, ",
                this.topic,
                (long) (timestamp * 1000),
                type,
                senderUserId,
                senderName,
                profileUrl,
                message,
                location.longitude,
                location.latitue);
    }
}
