/*
 * Holds a position in one of two forms. The Location constructor sets only location, and the
 * lat/lng constructor sets only lat and lng, so readers must check which form is non-null.
 */
package mappen.android.juxtalab.com.mappen.models.location;

import android.location.Location;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class Coordinate extends BaseMessage {
	public Location location;
	public Double lat;
	public Double lng;

	public Coordinate(Location _location) {
		this.location = _location;

	}

	public Coordinate(Double lat, Double lng) {

		this.lat = lat;
		this.lng = lng;
	}
}
