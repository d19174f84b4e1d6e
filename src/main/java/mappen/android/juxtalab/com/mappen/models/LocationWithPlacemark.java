/*
 * Serializable snapshot of a location report: reason, name, status and Wi-Fi codes, battery level
 * and state, last sync time as text, and the PlaceMark.
 */
package mappen.android.juxtalab.com.mappen.models;

import java.io.Serializable;

import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

public class LocationWithPlacemark implements Serializable {
    public String reason;
    public String name;
    public int status;
    public int wifiOn;
    public String batteryLevel;
    public String batteryState;
    public String lastSyncTime;
    public PlaceMark placemark;
}
