/*
 * Event recording one package name with an app count; the name is serialized as "packageName" and
 * the event name is always "app_install".
 */
package co.dornevex.vader.medusa.event;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class AppInstall extends AppCount {
    private static final String EVENT_NAME = "app_install";

    @SerializedName("packageName")
    private final String _packageName;

    public AppInstall(@NonNull String packageName, int appCount) {
        super(EVENT_NAME, appCount);
        _packageName = packageName;
    }

    @NonNull
    public String getPackageName() {
        return _packageName;
    }
}
