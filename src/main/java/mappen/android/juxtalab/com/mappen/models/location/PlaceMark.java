/*
 * Builds a serializable place record from an Android Address and Location and formats its parts
 * into display strings. The constructor copies the address fields and computes st from them first.
 * A non-null Location then overwrites lat and lon, so its coordinates win over the geocoded ones.
 * The getters join subsets of the same fields in their own orders.
 */
package mappen.android.juxtalab.com.mappen.models.location;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class PlaceMark implements Serializable {

    public double lat; // 维度
    public double lon; // 经度

    public double time; // 定位的时间（秒）
    public double alt; // 海拔
    public float hAccuracy; // 水平精度
    public float vAccuracy; // 垂直精度
    public float speed; // 速度
    public float course; // (海航的那个意义)

    public String st;
    public String name;
    public String thor;
    public String subThor;
    public String loc;
    public String subloc;
    public String country; // 国
    public String isoCountry; // 国家代码
    public String adminArea; // 省
    public String subAdminArea; // 区
    public String postal; // 邮编

    public String type; // 类型

    /**
     * Either argument may be null. With both null, every field keeps its zero or null default, st
     * stays null, and isValidPlacemark returns false.
     */
    public PlaceMark(Address address, Location location) {
        if (address != null) {
            lat = address.getLatitude();
            lon = address.getLongitude();
            adminArea = address.getAdminArea();
            subAdminArea = address.getSubAdminArea();
            loc = address.getLocality();
            subloc = address.getSubLocality();
            postal = address.getPostalCode();
            isoCountry = address.getCountryCode();
            country = address.getCountryName();
            name = address.getFeatureName();
            thor = address.getThoroughfare();
            subThor = address.getSubThoroughfare();

            // st is computed once here, so later edits to these fields do not show in getAddress.
            st = constructSt();

        }

        if (location != null) {
            this.lat = location.getLatitude();
            this.lon = location.getLongitude();
            this.alt = location.getAltitude();
            this.speed = location.getSpeed();
            // getTime is in milliseconds, and long division drops the remainder before the value
            // widens to double, so 12345 ms becomes 12.0.
            this.time = location.getTime() / 1000;
            this.course = location.getBearing();
        }
    }

    /**
     * Skips any part that is empty or the literal text "null". For example, name "Cafe", thor
     * "Main St", loc "Springfield", adminArea "IL", postal "62701" and isoCountry "US" give "Cafe
     * Main St, Springfield, IL 62701, US".
     */
    public String constructSt() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(name) && !name.equals("null")) {
            sb.append(name).append(" ");
        }

        // A thor, loc or adminArea equal to name is skipped so it is not printed twice. When thor
        // is skipped but name was printed, the else branch still adds the comma after name.
        if (!TextUtils.isEmpty(thor) && !thor.equals("null") && !thor.equals(name)) {
            sb.append(thor).append(", ");
        } else if (!TextUtils.isEmpty(name) && !name.equals("null")) {
            sb.append(", ");
        }

        if (!TextUtils.isEmpty(loc) && !loc.equals("null") && !loc.equals(name)) {
            sb.append(loc).append(", ");
        }

        if (!TextUtils.isEmpty(adminArea) && !adminArea.equals("null") && !adminArea.equals(name)) {
            sb.append(adminArea).append(" ");
        }

        // Without a postal code, the comma follows adminArea instead, using the same test as the
        // adminArea branch: "IL" with no postal and "US" ends as "IL , US".
        if (!TextUtils.isEmpty(postal) && !postal.equals("null")) {
            sb.append(postal).append(", ");
        } else if (!TextUtils.isEmpty(adminArea) && !adminArea.equals("null") && !adminArea.equals(name)) {
            sb.append(", ");
        }

        if (!TextUtils.isEmpty(isoCountry) && !isoCountry.equals("null")) {
            sb.append(isoCountry);
        }

        return sb.toString();

    }

    /**
     * Returns false whenever either coordinate is exactly 0, including a point on the equator or
     * the prime meridian.
     */
    public boolean isValidPlacemark() {
        return this.lat != 0 && this.lon != 0;
    }

    public String getAddress() {
        return st;
    }


    /**
     * An empty subThor leaves a leading space, as in " Main St"; if both parts are empty, the
     * result is "".
     */
    public String getAddressWithoutCity() {
        String addr = "";
        if (!TextUtils.isEmpty(subThor))
            addr += subThor;
        if (!TextUtils.isEmpty(thor))
            addr += " " + thor;
        return addr;
    }

    /**
     * Returns subAdminArea and adminArea joined by a space, each only when non-empty; "Kings" and
     * "NY" give "Kings NY".
     */
    public String getSubAdminArea() {
        String addr = "";
        if (!TextUtils.isEmpty(subAdminArea))
            addr += subAdminArea;
        if (!TextUtils.isEmpty(adminArea))
            addr += " " + adminArea;
        return addr;
    }

    /**
     * Name "Cafe", subThor "12", thor "Main St" and an empty loc give "Cafe\n12 Main St".
     */
    public String getAddressWithName() {
        String addr = "";
        if (!TextUtils.isEmpty(name))
            addr += name + "\n";
        if (!TextUtils.isEmpty(subThor))
            addr += subThor;
        if (!TextUtils.isEmpty(thor))
            addr += " " + thor;
        if (!TextUtils.isEmpty(loc))
            addr += " " + loc;
        return addr;
    }

    public String getNameOrCity() {
        Log.d("PlaceMark", "name:" + name + " thor:" + thor + " loc:" + loc);
        // When thor is set and name is empty or contains it, returns loc, or null if loc is empty;
        // name "12 Main St" with thor "Main St" and loc "Springfield" yields "Springfield".
        // Otherwise returns name as is, even when it is null or empty.
        if (thor != null && (TextUtils.isEmpty(name) || name.contains(thor))) {
            if (!TextUtils.isEmpty(loc)) {
                return loc;
            }
            return null;
        }
        return name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The two accuracy fields are not included in this output.
        sb.append("type:").append(type).append("st:").append(st)
                .append(" lat:").append(lat).append(" lon:").append(lon)
                .append(" adminArea:").append(adminArea).append(" subAdminArea:").append(subAdminArea)
                .append(" loc:").append(loc).append(" subloc:").append(subloc)
                .append(" postal:").append(postal).append(" iosCountry:").append(isoCountry)
                .append(" country:").append(country)
                .append(" name:").append(name)
                .append(" thor:").append(thor).append(" subThor:").append(subThor)
                .append(" alt:").append(alt).append(" speed:").append(speed).append(" time:").append(time)
                .append(" course:").append(course);
        return sb.toString();
    }
}
