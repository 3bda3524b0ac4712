/*
 * Turns each logback event into a JSON object holding its raw message, level, thread name and
 * timestamp, and hands that object to a background thread that appends it to the given log store.
 * Conversion runs on the logging thread. The store write runs on one executor thread shared by all
 * instances of this class, so writes reach the store in the order they were submitted.
 */
package to.talk.logging.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import to.talk.logging.store.ILogStore;

public class JsonLogStoreAppender extends AppenderBase<ILoggingEvent> {

    public static final String KEY_LOG = "Log";
    public static final String KEY_LEVEL = "LogLevel";
    public static final String KEY_THREAD = "Thread";
    public static final String KEY_TIMESTAMP = "DeviceTimeStamp";

    private final ILogStore<JSONObject> _logStore;

    private static final ExecutorService _loggingExecutor = Executors.newSingleThreadExecutor();

    public JsonLogStoreAppender(ILogStore<JSONObject> logStore) {
        _logStore = logStore;
    }

    @Override
    protected void append(ILoggingEvent e) {
        try {
            // The object is built on the caller's thread before submitting, so a JSONException
            // drops only this event and the queued task just writes.
            final JSONObject jsonObject = convert(e);
            _loggingExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    _logStore.append(jsonObject);
                }
            });
        } catch (JSONException e1) {
            //failed to append
        }
    }

    private static JSONObject convert(ILoggingEvent e) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_LOG, e.getMessage());
        json.put(KEY_LEVEL, e.getLevel());
        json.put(KEY_THREAD, e.getThreadName());
        json.put(KEY_TIMESTAMP, e.getTimeStamp());
        return json;
    }
}
