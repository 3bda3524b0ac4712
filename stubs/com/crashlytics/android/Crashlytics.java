/*
 * Stand-in for com.crashlytics.android.Crashlytics of the Crashlytics SDK (crash reporting
 * service), which no registry serves. It is not the real SDK: the kit given to Fabric.with keeps
 * what it is given (custom keys, user fields, logged exceptions and messages) and writes each to
 * logcat. Nothing is sent anywhere. As with the real SDK, calls made before Fabric.with are dropped
 * with a warning.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private final Map<String, String> _keys = new LinkedHashMap<>();
    private final List<Throwable> _loggedExceptions = new ArrayList<>();
    private final List<String> _loggedMessages = new ArrayList<>();
    private String _userName;
    private String _userEmail;
    private String _userIdentifier;

    /**
     * @return the kit Fabric was set up with, or null before Fabric.with.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    private static Crashlytics getInstanceOrWarn(String call) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null) {
            Log.w(TAG, "Crashlytics must be set up with Fabric.with before calling " + call + "; dropped");
        }
        return crashlytics;
    }

    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = getInstanceOrWarn("logException");
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics._loggedExceptions.add(throwable);
            }
            Log.e(TAG, "Logged exception", throwable);
        }
    }

    public static void log(String message) {
        Crashlytics crashlytics = getInstanceOrWarn("log");
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics._loggedMessages.add(message);
            }
            Log.i(TAG, "Logged message: " + message);
        }
    }

    public static void setString(String key, String value) {
        Crashlytics crashlytics = getInstanceOrWarn("setString");
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics._keys.put(key, value);
            }
            Log.i(TAG, "Key " + key + " = " + value);
        }
    }

    public static void setUserName(String name) {
        Crashlytics crashlytics = getInstanceOrWarn("setUserName");
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics._userName = name;
            }
            Log.i(TAG, "User name = " + name);
        }
    }

    public static void setUserEmail(String email) {
        Crashlytics crashlytics = getInstanceOrWarn("setUserEmail");
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics._userEmail = email;
            }
            Log.i(TAG, "User email = " + email);
        }
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics crashlytics = getInstanceOrWarn("setUserIdentifier");
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics._userIdentifier = identifier;
            }
            Log.i(TAG, "User identifier = " + identifier);
        }
    }

    // What the stand-in was given, for a reader of this process (the real SDK sends it instead).

    public synchronized Map<String, String> getKeys() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(_keys));
    }

    public synchronized List<Throwable> getLoggedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(_loggedExceptions));
    }

    public synchronized List<String> getLoggedMessages() {
        return Collections.unmodifiableList(new ArrayList<>(_loggedMessages));
    }

    public synchronized String getUserName() {
        return _userName;
    }

    public synchronized String getUserEmail() {
        return _userEmail;
    }

    public synchronized String getUserIdentifier() {
        return _userIdentifier;
    }

    @Override
    public String toString() {
        return TAG;
    }
}
