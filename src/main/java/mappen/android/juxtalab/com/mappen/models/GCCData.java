/*
 * Serializable list card that is tagged with a GCCType and holds either a User or an EventEntity.
 * Only FRIEND cards count as user cards: the comparator, the user-id lookups and the location
 * check each test for that type first. The type defaults to FRIEND.
 */
package mappen.android.juxtalab.com.mappen.models;

import android.support.annotation.NonNull;

import java.io.Serializable;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.data.User;

public class GCCData implements Serializable, Comparable<GCCData> {
    public enum GCCType {
        NOTIFICATION_ISSUE,
        LOCATION_ISSUE,
        FRIEND_ON_MAPPEN,
        FRIEND_SWIPER,
        FRIEND_REQUEST,
        HAPPENING_PLAN,
        FRIEND,
    }

    public User user;
    public EventEntity event;
    public GCCType type = GCCType.FRIEND;

    /**
     * Mixed or non-FRIEND pairs compare as 0. For two friends at distances 1.5 and 3.0 the result
     * is negative, so the nearer friend sorts first.
     */
    @Override
    public int compareTo(@NonNull GCCData another) {
        // Only FRIEND cards are ordered, by distance.
        if (type == GCCType.FRIEND && another.type == GCCType.FRIEND)
            return Double.compare(user.distanceFromMe, another.user.distanceFromMe);
        else
            return 0;
    }

    public boolean isUser(String userId) {
        return type == GCCType.FRIEND && user != null && user.userId.equals(userId);
    }

    /**
     * A distanceFromMe of Double.MAX_VALUE marks a friend without a known location, so that case
     * returns false.
     */
    public boolean isUserHasLocation() {
        return type == GCCType.FRIEND && user.distanceFromMe != Double.MAX_VALUE;
    }

    /**
     * Returns null for every card that is not FRIEND.
     */
    public String getUserId() {
        return this.type == GCCType.FRIEND ? user.userId : null;
    }
}
