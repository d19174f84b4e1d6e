/*
 * Turns the string map of an FCM data message into typed fields. Plain values are read by key. The
 * three array keys hold strings that MappenContextWrapper.readValue parses into arrays. toString
 * joins all the fields into one string.
 */
package mappen.android.juxtalab.com.mappen.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;

public class FCMDataPayload {
    public String message;
    public String page;
    public String eventId;
    public String sendLocation;
    public String category;
    public String userId;

    /**
     * These names matter only when Gson maps this class; the constructor reads the same keys from
     * the map itself.
     */
    @SerializedName("name-array")
    public String[] names;
    @SerializedName("phone-array")
    public String[] phones;
    @SerializedName("recordId-array")
    public String [][] recordIds;

    public FCMDataPayload(Map<String, String> dataSet) {
        this.message = dataSet.get("message");
        this.page = dataSet.get("page");
        this.eventId = dataSet.get("eventId");
        // This key contains a space, unlike the field name.
        this.sendLocation = dataSet.get("send location");
        this.category = dataSet.get("category");
        this.userId = dataSet.get("userId");

        this.names = MappenContextWrapper.readValue(dataSet.get("name-array"), String[].class);
        this.phones = MappenContextWrapper.readValue(dataSet.get("phone-array"), String[].class);
        // Only the two-dimensional recordId value is guarded. If parsing it throws, the stack
        // trace is printed and the literal [[null]] is parsed in its place.
        try{
            this.recordIds = MappenContextWrapper.readValue(dataSet.get("recordId-array"), String[][].class);
        }catch (Exception e) {
            e.printStackTrace();
            this.recordIds = MappenContextWrapper.readValue("[[null]]", String[][].class);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("eventId:").append(eventId);
        sb.append("message:").append(message);
        sb.append("send location:").append(sendLocation);
        sb.append("category:").append(category);
        sb.append("userId:").append(userId);
        // Null arrays are skipped. Each element is appended after its own label, with no
        // separators between entries.
        if(names != null) {
            for(String name : names) {
                sb.append("name:").append(name);
            }
        }
        if(phones != null) {
            for(String phone : phones) {
                sb.append("phone:").append(phone);
            }
        }
        if(recordIds != null) {
            for (String[] recordId : recordIds) {
                sb.append("recordId").append(recordId);
            }
        }
        return sb.toString();
    }
}
