package to.talk.logging.logback;

import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A LogcatAppender that writes to logcat on one background thread, so the logging thread does not
 * wait on logcat. Events reach logcat in the order they were logged.
 */
public class ThreadedLogcatAppender extends LogcatAppender {

    /**
     * A daemon thread, so a pending write never keeps the process alive.
     */
    private final ExecutorService _logcatExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, ThreadedLogcatAppender.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void append(final ILoggingEvent event) {
        if (!isStarted()) {
            return;
        }
        final int priority = getPriority(event.getLevel());
        if (priority < 0) {
            return;
        }
        // The tag and the line are laid out here, on the logging thread, so they show this
        // thread's name and MDC and the marker as it is now; addTags or removeTags called after
        // this point do not change the line. Only the write to logcat is handed over.
        final String tag = getTag(event);
        final String line = getEncoder().getLayout().doLayout(event);
        _logcatExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!getCheckLoggable() || Log.isLoggable(tag, priority)) {
                    Log.println(priority, tag, line);
                }
            }
        });
    }

    /**
     * The logcat priority LogcatAppender uses for the level, or -1 for OFF.
     */
    private static int getPriority(Level level) {
        switch (level.levelInt) {
            case Level.ALL_INT:
            case Level.TRACE_INT:
                return Log.VERBOSE;
            case Level.DEBUG_INT:
                return Log.DEBUG;
            case Level.INFO_INT:
                return Log.INFO;
            case Level.WARN_INT:
                return Log.WARN;
            case Level.ERROR_INT:
                return Log.ERROR;
            default:
                return -1;
        }
    }
}
