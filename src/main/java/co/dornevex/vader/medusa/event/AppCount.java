/*
 * Abstract base that adds an integer app count, serialized by Gson as "appCount", to events whose
 * subclasses supply the event name.
 */
package co.dornevex.vader.medusa.event;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public abstract class AppCount extends MedusaEvent {
    @SerializedName("appCount")
    private final int _appCount;

    public AppCount(@NonNull String eventName, int appCount) {
        super(eventName);
        _appCount = appCount;
    }
}
