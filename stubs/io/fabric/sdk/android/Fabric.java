/*
 * Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (crash reporting service), which no
 * registry serves. It is not the real SDK: it only records that it was set up and with which kits
 * (Crashlytics finds its kit here), and writes that to logcat. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static final String TAG = "Fabric";

    private static volatile Fabric _singleton;

    private final List<Object> _kits;

    private Fabric(List<Object> kits) {
        _kits = kits;
    }

    /**
     * Sets Fabric up with the given kits, such as new Crashlytics(). A later call replaces the
     * earlier set-up.
     */
    public static Fabric with(Context context, Object... kits) {
        Fabric fabric = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        _singleton = fabric;
        Log.i(TAG, "Set up for " + context.getPackageName() + " with kits " + fabric._kits);
        return fabric;
    }

    /**
     * @return the kit of the given class that Fabric was set up with, or null.
     */
    public static <T> T getKit(Class<T> kitClass) {
        Fabric fabric = _singleton;
        if (fabric != null) {
            for (Object kit : fabric._kits) {
                if (kitClass.isInstance(kit)) {
                    return kitClass.cast(kit);
                }
            }
        }
        return null;
    }
}
