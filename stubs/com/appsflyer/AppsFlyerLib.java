/*
 * Stand-in for com.appsflyer.AppsFlyerLib of the AppsFlyer SDK (install attribution service),
 * which no registry serves. It is not the real SDK: it sends nothing and only writes each call to
 * logcat.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";

    private static String _appsFlyerKey;
    private static String _appUserId;

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        _appsFlyerKey = key;
        Log.i(TAG, "Key set");
    }

    public static void setAppUserId(String id) {
        _appUserId = id;
        Log.i(TAG, "App user id = " + id);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "Tracking for " + context.getPackageName() + ", user " + _appUserId
                + (_appsFlyerKey == null ? " (no key set)" : ""));
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "Event " + eventName + " = " + eventValue + " for " + context.getPackageName()
                + ", user " + _appUserId + (_appsFlyerKey == null ? " (no key set)" : ""));
    }
}
