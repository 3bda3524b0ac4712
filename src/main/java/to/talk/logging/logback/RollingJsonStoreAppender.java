/*
 * Writes logback events to a JSON log store, first asking a triggering policy whether the store
 * has grown enough for the rolling policy to roll it over. Each event is formatted through the
 * pattern layout given to setEncoder and stored with its level, thread, timestamp and marker.
 * Rollovers and store writes go to one executor thread shared by all instances, so a rollover
 * queued for an event runs before that event is written.
 */
package to.talk.logging.logback;

import android.util.Log;

import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import to.talk.logging.store.ILogStore;

//TODO: Remove the dependency on PatternLayoutEncoder
public class RollingJsonStoreAppender extends AppenderBase<ILoggingEvent> {

    private static final String KEY_LOG = "Log";
    private static final String KEY_LEVEL = "LogLevel";
    private static final String KEY_THREAD = "Thread";
    private static final String KEY_TIMESTAMP = "DeviceTimeStamp";
    private static final String MARKER = "marker";

    private final IRollingPolicy<JSONObject> _rollingPolicy;
    private final ILogStore<JSONObject> _logStore;
    private final TriggeringPolicy<JSONObject> _triggeringPolicy;

    private static final ExecutorService _loggingExecutor = Executors.newSingleThreadExecutor();

    public RollingJsonStoreAppender(IRollingPolicy<JSONObject> rollingPolicy,
                                    TriggeringPolicy<JSONObject> triggeringPolicy) {
        _rollingPolicy = rollingPolicy;
        // The store comes from the rolling policy, so the size checks and the rollover act on the
        // same store.
        _logStore = _rollingPolicy.getStore();
        _triggeringPolicy = triggeringPolicy;
    }

    private PatternLayoutEncoder patternLayoutEncoder;

    @Override
    public void start() {
        // Without both policies the appender stays unstarted, and logback's AppenderBase then
        // skips append for every event.
        if ((_rollingPolicy != null) && (_triggeringPolicy != null)) {
            super.start();
        } else {
            Log.w(RollingJsonStoreAppender.class.getName(), new Exception("no policy defined"));
        }
    }

    protected void subAppend(final ILoggingEvent e) {
        if (_triggeringPolicy != null) {
            // Holding the policy's lock keeps the check and the queuing of its rollover together
            // for any appender sharing the policy. The size it reads counts only writes the
            // executor has already run.
            synchronized (_triggeringPolicy) {
                if (_triggeringPolicy.isTriggeringEvent(_logStore, e)) {
                    rollOver();
                }
            }
        }
    }

    public void setEncoder(PatternLayoutEncoder layoutEncoder) {
        patternLayoutEncoder = layoutEncoder;
    }

    private void rollOver() {
        _loggingExecutor.submit(new Runnable() {
            public void run() {
                try {
                    _rollingPolicy.rollover();
                } catch (Exception e) {
                    //TODO: Log to another rolling-file appender
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void append(ILoggingEvent e) {
        try {
            subAppend(e);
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

    private JSONObject convert(ILoggingEvent e) throws JSONException {
        JSONObject json = new JSONObject();
        // setEncoder must have been called with an encoder whose layout is set before the first
        // event arrives. The formatted line replaces the raw message.
        String line = patternLayoutEncoder.getLayout().doLayout(e);
        json.put(KEY_LOG, line);
        json.put(KEY_LEVEL, e.getLevel());
        json.put(KEY_THREAD, e.getThreadName());
        json.put(KEY_TIMESTAMP, e.getTimeStamp());
        json.put(MARKER, e.getMarker());
        return json;
    }
}
