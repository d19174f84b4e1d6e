/*
 * Pairs a PlaceMark with sync time, battery level and battery state kept as strings, plus a wifi
 * flag.
 */
package mappen.android.juxtalab.com.mappen.models.location;

public class LocationWithPlaceMark {
	public PlaceMark placemark;
	public String lastSyncTime;
	public String batteryLevel;
	public String batteryState;
	public boolean wifiOn;

}
