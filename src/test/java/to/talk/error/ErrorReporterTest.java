/*
 * Checks how ErrorReporter feeds the Crashlytics kit: custom keys and user fields carried into a
 * later init over the same AppStore, logger errors turned into reported exceptions, and crashing
 * on silent errors. Each init gets a fresh AppStore over the same Application and a config from
 * config(), and tests read back what reached the kit through Crashlytics.getInstance(). After each
 * test the static mInstance is replaced by reflection with a new reporter, so getInstance() in the
 * next test starts uninitialised.
 */
package to.talk.error;

import android.app.Application;

import co.dornevex.vader.AppStore;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import to.talk.error.config.ErrorReporterConfig;
import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The store is the launcher's AppStore, as VaderApp gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorReporterTest {

    private final Application _app = RuntimeEnvironment.getApplication();

    /**
     * Passes null as the fourth constructor argument in every config these tests build.
     */
    private static ErrorReporterConfig config(String buildDate, boolean reporting, boolean crash) {
        return new ErrorReporterConfig(buildDate, reporting, crash, null);
    }

    /** The shared reporter starts unset in each test, as in a new process. */
    @After
    public void resetSharedReporter() throws Exception {
        Field instance = ErrorReporter.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // A new, uninitialised reporter is put in the field rather than null.
        instance.set(null, new ErrorReporter());
    }

    @Test
    public void crashlyticsGetsCustomDataAndUserFieldsAgainOnTheNextRun() {
        ErrorReporter reporter = new ErrorReporter();
        // Reporting on, crashing on silent errors off.
        reporter.init(_app, new AppStore(_app), config("build 1", true, false));
        reporter.putCustomData("screen", "home");
        reporter.setUserName("ann");
        reporter.setUserEmail("ann@example.com");
        reporter.setUserIdentifier("id-7");
        reporter.leaveBreadCrumb("opened settings");
        Crashlytics first = Crashlytics.getInstance();
        // The build string from the config is kept under build_date, beside the custom keys.
        assertEquals("build 1", first.getKeys().get("build_date"));
        assertEquals("home", first.getKeys().get("screen"));
        assertEquals("ann", first.getUserName());
        assertEquals("opened settings", first.getLoggedMessages().get(0));

        // The next run: a new reporter and kit over the same store.
        new ErrorReporter().init(_app, new AppStore(_app), config("build 2", true, false));
        Crashlytics second = Crashlytics.getInstance();
        // A new kit object, so the values cannot be leftovers held by the first one.
        assertNotSame(first, second);
        Map<String, String> keys = new HashMap<>();
        keys.put("build_date", "build 2");
        keys.put("screen", "home");
        // Exactly these two keys: the user fields are not stored among the custom keys.
        assertEquals(keys, second.getKeys());
        assertEquals("ann", second.getUserName());
        assertEquals("ann@example.com", second.getUserEmail());
        assertEquals("id-7", second.getUserIdentifier());
    }

    @Test
    public void loggedErrorsReachTheReporterAsSilentErrorsAndExceptions() {
        // Initialises the shared instance, not a new one, since the logger below is expected to
        // report through it.
        ErrorReporter.getInstance().init(_app, new AppStore(_app), config("build", true, false));
        Logger logger = LoggerFactory.getTrimmer(this, "t10error");
        IllegalStateException cause = new IllegalStateException("cause");

        // A message with a cause is reported twice: first an exception carrying the formatted
        // "failed 7", then the cause itself.
        logger.error("failed {}", 7, cause);
        // An exception given alone is reported once, with its own message.
        logger.error(new IllegalArgumentException("alone"));
        // Warnings are not reported, which leaves three in all.
        logger.warn("not reported");

        List<Throwable> reported = Crashlytics.getInstance().getLoggedExceptions();
        assertEquals(3, reported.size());
        assertEquals("failed 7", reported.get(0).getMessage());
        assertSame(cause, reported.get(1));
        assertEquals("alone", reported.get(2).getMessage());
    }

    @Test
    public void crashOnSilentErrorThrowsOnANewThread() throws Exception {
        BlockingQueue<Throwable> crashes = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread instead of letting them end the process;
        // the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ErrorReporter reporter = new ErrorReporter();
            reporter.init(_app, new AppStore(_app), config("build", true, true));
            IllegalStateException exception = new IllegalStateException("silent");
            reporter.handleSilentException("t10", exception);
            // The crash comes on another thread and carries the reported exception as its cause.
            assertSame(exception, crashes.poll(10, TimeUnit.SECONDS).getCause());
            reporter.handleSilentError("error text");
            assertEquals("error text", crashes.poll(10, TimeUnit.SECONDS).getCause().getMessage());
            // With crashing on, nothing is logged to the kit.
            assertTrue(Crashlytics.getInstance().getLoggedExceptions().isEmpty());

            // With reporting off, the stand-in reporter throws the same way.
            ErrorReporter off = new ErrorReporter();
            // Both flags are false in this config.
            off.init(_app, new AppStore(_app), config("build", false, false));
            off.handleSilentError("off");
            assertEquals("off", crashes.poll(10, TimeUnit.SECONDS).getCause().getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
