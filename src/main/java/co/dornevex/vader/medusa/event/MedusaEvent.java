/*
 * Base event type: the constructor fixes the event name and stamps the creation time in epoch
 * milliseconds, which Gson writes as "eventName" and "eventTs". The transient enabled flag stays
 * out of JSON, and compareTo orders events by timestamp.
 */
package co.dornevex.vader.medusa.event;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public abstract class MedusaEvent implements Comparable<MedusaEvent> {
    @SerializedName("eventName")
    private final String _eventName;
    @SerializedName("eventTs")
    private final long _eventTs;
    protected transient boolean _enabled = false;

    public MedusaEvent(@NonNull String eventName) {
        _eventName = eventName;
        _eventTs = System.currentTimeMillis();
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public long getEventTime() {
        return _eventTs;
    }

    @Override
    public int compareTo(@NonNull MedusaEvent another) {
        // Comparing rather than subtracting avoids long overflow; stamps 100 and 200 give -1.
        return _eventTs > another._eventTs ? 1 : (_eventTs < another._eventTs ? -1 : 0);
    }

}
