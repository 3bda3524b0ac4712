/*
 * Static wrapper around AppsFlyerLib: init stores the registration id and hands the library the
 * key plus that id as user id, sendRegistration reports a "registration" event carrying the stored
 * id, and sendForegroundEvent sends a plain tracking call. init must run first, or
 * sendRegistration sends a null id.
 */
package co.dornevex.vader.utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public final class AppsFlyerTracker {

    public static final String EVENT_NAME_REGISTRATION = "registration";
    private static Logger _logger = LoggerFactory.getTrimmer(AppsFlyerTracker.class, "event");
    private static String _registrationId;

    private AppsFlyerTracker() {
    }

    public static void init(String key, String registrationId) {
        _registrationId = registrationId;
        _logger.debug("Set key");
        AppsFlyerLib.setAppsFlyerKey(key);
        AppsFlyerLib.setAppUserId(registrationId);
    }

    public static void sendRegistration(Context context) {
        _logger.debug("Send registration event with id:{}", _registrationId);
        AppsFlyerLib.sendTrackingWithEvent(context, EVENT_NAME_REGISTRATION, _registrationId);
    }

    public static void sendForegroundEvent(Context context) {
        _logger.debug("Send tracking");
        AppsFlyerLib.sendTracking(context);
    }
}
