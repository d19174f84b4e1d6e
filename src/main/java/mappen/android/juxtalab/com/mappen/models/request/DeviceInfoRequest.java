/*
 * Request base that fills the OS release and device model from Build when constructed.
 */
package mappen.android.juxtalab.com.mappen.models.request;

import android.os.Build;

public class DeviceInfoRequest {

    public String osVersion;
    public String model;

    public DeviceInfoRequest(){
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
    }
}
