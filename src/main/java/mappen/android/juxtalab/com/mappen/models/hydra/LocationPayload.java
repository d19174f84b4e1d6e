/*
 * Position sample decoded from short JSON keys: speed, altitude, direction, two accuracy figures,
 * float coordinates and a double timestamp.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

public class LocationPayload {
    @SerializedName("s")
    public int speed;
    @SerializedName("a")
    public int altitude;
    @SerializedName("lt")
    public float latitue;
    @SerializedName("ln")
    public float longitude;
    @SerializedName("c")
    public int direction;
    @SerializedName("h")
    public float horizontalAccuracy;
    @SerializedName("v")
    public float verticalAccuracy;
    @SerializedName("t")
    public double timestamp;
}
