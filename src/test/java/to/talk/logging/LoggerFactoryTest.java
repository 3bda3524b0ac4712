/*
 * Drives LoggerFactory's logback set-up end to end under Robolectric. Events from the trimmer
 * loggers are followed into logcat (captured by ShadowLog), into a size-rolled text file, into a
 * JSON tape store, and into a rolling JSON store that is trimmed by size. Each test logs a last
 * marker text and polls with Host.waitFor until it appears, then asserts on everything collected
 * up to then. The @Before and @After methods bracket each test around a snapshot of the root
 * logger's appenders and level.
 */
package to.talk.logging;

import android.app.Application;

import co.dornevex.vader.example.Host;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import to.talk.logging.logback.RollingJsonStoreAppender;
import to.talk.logging.logback.SizeBasedRollingPolicy;
import to.talk.logging.logback.SizeBasedTriggeringPolicy;
import to.talk.logging.logback.TriggeringPolicy;
import to.talk.logging.store.FileStore;
import to.talk.logging.store.ILogStore;
import to.talk.logging.store.JsonTapeConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Logback's state outlives a test: each test uses its own tags and texts, and the appenders, root
 * level and logcat filters it adds are taken away after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerFactoryTest {

    /**
     * Holds the text log files and the tape of the limit test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    // Made first, so LoggerFactory has set logback up before @Before looks at it.
    private final Logger _logger = LoggerFactory.getTrimmer(this, "t10");
    /**
     * The cast only holds when slf4j is bound to logback classic; it is needed to reach the root's
     * appenders and level.
     */
    private final ch.qos.logback.classic.Logger _root = (ch.qos.logback.classic.Logger)
            org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
    private final List<Appender<ILoggingEvent>> _appenders = new ArrayList<>();
    private Level _level;

    @Before
    public void rememberLogback() {
        // Snapshot of the appenders present before the test; restoreLogback removes only the ones
        // not in it.
        for (Iterator<Appender<ILoggingEvent>> it = _root.iteratorForAppenders(); it.hasNext(); ) {
            _appenders.add(it.next());
        }
        _level = _root.getLevel();
    }

    @After
    public void restoreLogback() {
        for (Iterator<Appender<ILoggingEvent>> it = _root.iteratorForAppenders(); it.hasNext(); ) {
            Appender<ILoggingEvent> appender = it.next();
            if (!_appenders.contains(appender)) {
                _root.detachAppender(appender);
                // The detached appender is stopped as well, so it stops writing to its file or
                // store.
                appender.stop();
            }
        }
        _root.setLevel(_level);
        // Looks the logcat appender up by its class name and removes every filter it has, not only
        // those this test added.
        _root.getAppender(LogcatAppender.class.getName()).clearAllFilters();
    }

    /** Waits until logcat has a line holding text; returns all lines of this test's loggers. */
    private static String logcatUntil(String text) {
        // lines() is rebuilt on each poll, so any log line arriving before the deadline is seen.
        Host.waitFor(() -> lines().contains(text));
        return lines();
    }

    private static String lines() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps only the items whose tag starts with this class's simple name, leaving out
            // other logcat output.
            if (item.tag.startsWith(LoggerFactoryTest.class.getSimpleName())) {
                // Messages are joined with nothing between them; the assertions look for texts
                // that lie within a single message.
                out.append(item.msg);
            }
        }
        return out.toString();
    }

    @Test
    public void trimmerWritesThroughLogcatWithItsTagAndATrailingThrowable() {
        _logger.info("hello {}", "logcat");
        // A trailing throwable is logged as the throwable (with its trace), not put in the text.
        _logger.warn("id {}", 42, new IllegalStateException("boom"));

        String logs = logcatUntil("boom");
        assertTrue(logs, logs.contains("t10 : hello logcat"));
        // The message reads "t10 : id 42"; the exception is not taken as a {} argument and is
        // followed by its class, text and stack frames.
        assertTrue(logs, logs.contains("t10 : id 42\njava.lang.IllegalStateException: boom\n\tat "));
    }

    @Test
    public void tagsChangeTheMarkerAndRejectedTagsAreDropped() {
        Logger logger = LoggerFactory.getTrimmer(this, "t10tags");
        Logger other = LoggerFactory.getTrimmer(this, "t10other");
        // An added tag appears in the marker after the logger's name, as "t10tags [ t10noisy ]".
        logger.addTags("t10noisy");
        logger.info("tagged");
        // From here on, events carrying the tag are dropped; "other" has no tag and still passes,
        // and so does logger once removeTags has run.
        LoggerFactory.startRejecting("t10noisy");
        logger.info("rejected");
        other.info("other tag");
        logger.removeTags("t10noisy");
        logger.info("untagged");

        String logs = logcatUntil("untagged");
        assertTrue(logs, logs.contains("t10tags [ t10noisy ] : tagged"));
        assertFalse(logs, logs.contains("rejected"));
        assertTrue(logs, logs.contains("t10other : other tag"));
        assertTrue(logs, logs.contains("t10tags : untagged"));
    }

    @Test
    public void loggingLevelFiltersLogcat() {
        // With the level at WARN, the info line is dropped; restoreLogback puts the root level
        // back afterwards.
        LoggerFactory.setLoggingLevel(LogLevel.WARN);
        _logger.info("below the level");
        _logger.warn("at the level");

        String logs = logcatUntil("at the level");
        assertFalse(logs, logs.contains("below the level"));
    }

    @Test
    public void fileAppenderRollsAtItsSizeAndKeepsOneArchive() throws Exception {
        File dir = _folder.getRoot();
        // The files are named from the config's "t10": .0 is the active file and .1 the single
        // archive.
        File active = new File(dir, "t10.0.txt");
        File archive = new File(dir, "t10.1.txt");
        // "%msg%n" writes each message plus a newline; the debug line is below the INFO threshold.
        LoggerFactory.addFileAppender(dir.getPath(), new LoggingConfig("t10", "%msg%n", "1KB"), Level.INFO);
        _logger.debug("below the level");
        String padding = new String(new char[90]).replace('\0', '.');

        int line = 0;
        // The cap of 1000 lines ends the loop if no rollover ever happens.
        while (!archive.exists() && line < 1000) {
            _logger.info("line {} {}", line++, padding);
        }
        assertTrue(archive.exists());
        String firstArchive = read(archive);
        assertTrue(firstArchive, firstArchive.startsWith("line 0 "));
        assertFalse(firstArchive.contains("below the level"));
        // Rolled only once the active file had reached 1 KB.
        assertTrue(archive.length() >= 1024);
        assertTrue(archive.length() < 4096);

        while (read(archive).startsWith("line 0 ") && line < 3000) {
            _logger.info("line {} {}", line++, padding);
        }
        // A second rollover replaced the archive: still two files.
        assertFalse(read(archive).startsWith("line 0 "));
        assertEquals(Arrays.asList("t10.0.txt", "t10.1.txt"), sorted(dir.list()));
        // line was incremented after its last use, so line - 1 is the last number written, and it
        // is in the active file.
        assertTrue(read(active).endsWith("line " + (line - 1) + " " + padding + "\n"));
    }

    @Test
    public void jsonLogStoreKeepsEntriesFromItsLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The tape is created under the application's files directory, with WARN as the lowest
        // level it keeps.
        ILogStore<JSONObject> store = LoggerFactory.addJsonLogStoreAppender(app, "t10.tape", LogLevel.WARN);
        _logger.info("json info");
        _logger.warn("json warn {}", 1);
        _logger.warn("json warn 2");

        Host.waitFor(() -> logsIn(store).contains("json warn 2"));
        List<String> logs = logsIn(store);
        assertFalse(logs.contains("json info"));
        // contains compares whole entries, so the Log field here holds the formatted message
        // alone; "json warn {}" with 1 becomes "json warn 1".
        assertTrue(logs.indexOf("json warn 1") < logs.indexOf("json warn 2"));
        // readLogs returns the entries in the same order as logsIn, so the index found by name
        // picks the matching JSON entry.
        JSONObject entry = store.readLogs().get(logs.indexOf("json warn 1"));
        assertEquals("WARN", entry.getString("LogLevel"));
        // The Thread field is the name of the thread that made the call.
        assertEquals(Thread.currentThread().getName(), entry.getString("Thread"));
        assertTrue(new File(app.getFilesDir(), "t10.tape").length() > 0);
    }

    @Test
    public void rollingJsonStoreIsTrimmedOncePastItsSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ILogStore<JSONObject> store = LoggerFactory.addRollingJsonLogStoreAppender(app, "t10-rolling.tape", LogLevel.INFO);
        // Each entry is a little over 1000 characters of text.
        String padding = new String(new char[1000]).replace('\0', '.');
        // 600 KB of entries; the size is checked as each event is logged, before it is stored.
        for (int i = 0; i < 600; i++) {
            _logger.info("entry {} {}", i, padding);
        }
        Host.waitFor(() -> logsIn(store).contains("entry 599 " + padding + "\n"));
        // One more event makes the size check run again with entry 599 already stored.
        _logger.info("after");
        Host.waitFor(() -> logsIn(store).contains("after\n"));

        List<String> logs = logsIn(store);
        // The oldest entry is gone and fewer than all 600 remain.
        assertFalse(logs.contains("entry 0 " + padding + "\n"));
        assertTrue(logs.size() < 600);
    }

    @Test
    public void rollingJsonStoreKeepsItsNewestEntriesUnderItsLimit() throws Exception {
        // Entries of a little over 1000 bytes each, so about 16 fit before a rollover is needed.
        int limit = 16 * 1024;
        FileStore<JSONObject> store = new FileStore<>(new File(_folder.getRoot(), "t10-limit.tape"), new JsonTapeConverter());
        TriggeringPolicy<JSONObject> trigger = new SizeBasedTriggeringPolicy<>(limit);
        // The trigger is started before use and gets the same limit as the rolling policy.
        trigger.start();
        RollingJsonStoreAppender appender = new RollingJsonStoreAppender(new SizeBasedRollingPolicy<>(store, limit), trigger);
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(_root.getLoggerContext());
        encoder.setPattern("%msg%n");
        // The encoder needs a context and a pattern and must be started before the appender that
        // uses it is started.
        encoder.start();
        appender.setContext(_root.getLoggerContext());
        appender.setEncoder(encoder);
        appender.start();
        // Not in the @Before snapshot, so restoreLogback detaches and stops it.
        _root.addAppender(appender);
        String padding = new String(new char[1000]).replace('\0', '.');
        // One event at a time, each stored before the next as an app's occasional logs are, until
        // a rollover has taken entries.
        List<String> logs = new ArrayList<>();
        int count;
        int i = 0;
        do {
            // count holds the entry count from before this event; the loop ends on the first event
            // after which the store did not grow, meaning a rollover removed entries, or after 100
            // events.
            count = logs.size();
            // Entries in this store end with the newline that "%msg%n" adds.
            String entry = "limit " + i + " " + padding + "\n";
            _logger.info("limit {} {}", i++, padding);
            Host.waitFor(() -> logsIn(store).contains(entry));
            logs = logsIn(store);
        } while (logs.size() > count && i < 100);

        // The oldest went, the newest is kept, and the store is back under its limit but near it.
        assertFalse(logs.get(0).startsWith("limit 0 "));
        // i was incremented after the last call, so i - 1 is the newest entry logged.
        assertTrue(logs.get(logs.size() - 1).startsWith("limit " + (i - 1) + " "));
        long size = store.getStoreSize();
        // The rollover brought the store below the limit without removing more than about half of
        // it.
        assertTrue(size + " bytes", size < limit && size > limit / 2);
    }

    /**
     * Gives each entry's Log field, in the order readLogs returns them.
     */
    private static List<String> logsIn(ILogStore<JSONObject> store) throws Exception {
        List<String> logs = new ArrayList<>();
        for (JSONObject entry : store.readLogs()) {
            logs.add(entry.getString("Log"));
        }
        return logs;
    }

    private static String read(File file) throws Exception {
        // Decodes with the platform's default charset.
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static List<String> sorted(String[] names) {
        // dir.list gives no fixed order, so the names are sorted in place before they are
        // compared.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
