/*
 * Status response carrying one LocationWithPlacemark value in its location field.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import mappen.android.juxtalab.com.mappen.models.LocationWithPlacemark;

public class LocationRequestResponse extends SimpleStatusResponse {

    public LocationWithPlacemark location;
}
