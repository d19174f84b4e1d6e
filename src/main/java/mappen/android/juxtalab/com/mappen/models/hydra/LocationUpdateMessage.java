/*
 * BaseMessage carrying a LocationWithPlacemark, the user ID it belongs to, and a centerMap flag
 * that starts false.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;
import mappen.android.juxtalab.com.mappen.models.LocationWithPlacemark;

public class LocationUpdateMessage extends BaseMessage {
    public LocationWithPlacemark location;
    public boolean centerMap = false;
    public String userId;
}
