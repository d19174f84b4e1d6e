/*
 * Static helpers built on the application context from JLApplication: a per-install ID kept in a
 * file and cached in memory, version lookups, a Play Store link and string resource loading.
 */
package com.ixsatro.android.commonlibrary.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.ixsatro.android.commonlibrary.base.JLApplication;

import java.io.File;

/**
 * Miscellaneous utils
 */
public class MiscUtil {

    private static final String[] PHONE_SUPPORTED_COUNTRIES = new String[] { "US", "CA" };
    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Cache for getDeviceId; null until the first successful read.
     */
    private static String sID = null;

    /**
     * Synchronized, so concurrent first calls cannot both create the file. The ID is whatever
     * FileUtil writes into the file in the app's files directory, so it lasts until app data is
     * cleared. A failure is rethrown unchecked and leaves sID null, so the next call tries again.
     */
    public synchronized static String getDeviceId() {
        if (sID == null) {
            File installation = new File(JLApplication.getAppContext().getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    FileUtil.writeFile(installation);
                sID = FileUtil.readFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Tries the market: URI first; when no app handles it, ActivityNotFoundException triggers the
     * web URL instead.
     */
    public static void goToAppPlayStorePage(Context mContext) {
        final String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Falls back to "1.0" when the package lookup fails.
     */
    public static String getAppVersionName() {
        String versionNumber = "1.0";
        try {
            versionNumber = JLApplication.getAppContext().getPackageManager().getPackageInfo(JLApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("MiscUtil", "NameNotFoundException");
        }
        return versionNumber;
    }

    /**
     * Unlike getAppVersionName, a failed lookup here throws instead of returning a default.
     */
    public static int getAppVersionCode() {
        try {
            PackageInfo pInfo = JLApplication.getAppContext().getPackageManager().
                    getPackageInfo(JLApplication.getAppContext().getPackageName(), 0 /* no flags */);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Prefixes "a", so "1.0" becomes "a1.0"; the upload task sends this as the "v" part.
     */
    public static String getAndroidAppVersionName() {
        return "a" + MiscUtil.getAppVersionName();
    }

    /**
     * Use localization resources to load string.  Calls {@link android.content.Context#getString(int)}
     * @param resId - string resource
     * @return String
     */
    public static String loadString(int resId) {
        return JLApplication.getAppContext().getString(resId);
    }

    /**
     * Use localization resources to load string.  Calls {@link android.content.Context#getString(int, Object...)}
     * @param resId - string resource
     * @param args - format arguments
     * @return String
     */
    public static String loadString(int resId, Object... args) {
        return JLApplication.getAppContext().getString(resId, args);
    }

}
