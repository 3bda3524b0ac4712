/*
 * Checks the feedback mail that settings builds: the intent's address, subject and device text,
 * and the log attachments served as zip files through the log provider. The first test taps
 * Contact us in a running launcher and waits out the progress dialog while logs are prepared. The
 * second calls FeedbackReporter against a bare Application with the provider registered by hand,
 * and shows how zipping and the intent's action depend on how many log files are in the files
 * directory.
 */
package co.dornevex.vader.logging;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import co.dornevex.vader.LauncherSettings;
import co.dornevex.vader.LauncherSettingsTest;
import co.dornevex.vader.VaderTestCase;
import co.dornevex.vader.example.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import to.talk.logging.LoggerFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackReporterTest extends VaderTestCase {

    /**
     * Attachment URIs are built on this authority, and the second test registers the provider
     * under it, so it must match the one the reporter uses.
     */
    private static final String AUTHORITY = "com.neolauncher.logging.clientSideLogProvider";

    /** The attachment read as a mail app would, through the provider, and unzipped: "entry:text". */
    private static String unzip(Uri uri) throws Exception {
        // Opening through the content resolver goes through the provider, as a mail app would,
        // instead of reading the file.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
             ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry = zip.getNextEntry();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            zip.transferTo(text);
            // Each attachment must hold exactly one entry, named after the log it zips.
            assertNull(zip.getNextEntry());
            return entry.getName() + ":" + text.toString(StandardCharsets.UTF_8.name());
        }
    }

    @Test
    public void contactUsMailsTheLogZippedAndReadableThroughTheProvider() throws Exception {
        Host.installDevice();
        Host.startApp();
        // A line logged now must reach the attached log, which shows the log is flushed before
        // zipping.
        LoggerFactory.getTrimmer(FeedbackReporterTest.class, "test").info("a line for the feedback mail");

        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().visible().get();
        LauncherSettingsTest.withText(settings.getWindow().getDecorView(), "Contact us").performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertEquals("Preparing log files…", shadowOf(dialog).getMessage().toString());
        // The mail intent is started only after background preparation, so the test waits for it
        // and then settles for the dialog to close.
        Host.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Host.settle();
        assertFalse(dialog.isShowing());

        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@launcher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Launcher feedback (version 1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body ends with API level, Android release and launcher version, each on its own
        // line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Android API level: " + Build.VERSION.SDK_INT
                + "\nAndroid version: " + Build.VERSION.RELEASE + "\nLauncher version: 1.0"));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached file's name is the log's name plus .zip.
        assertEquals(Uri.parse("content://" + AUTHORITY + "/neo.log.0.txt.zip"), attached);
        assertEquals("application/zip", settings.getContentResolver().getType(attached));
        String log = unzip(attached);
        assertTrue(log, log.startsWith("neo.log.0.txt:"));
        assertTrue(log, log.contains("a line for the feedback mail"));
        assertTrue(log, log.contains("StackDump"));
    }

    @Test
    @Config(application = Application.class)
    public void attachesEveryLogFreshlyZipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LogFileProvider.class, AUTHORITY);
        File dir = app.getFilesDir();
        Files.write(new File(dir, "neo.log.0.txt.zip").toPath(), new byte[]{1}); // left by an earlier report
        Files.write(new File(dir, "old.zip").toPath(), new byte[]{1});
        Files.write(new File(dir, "notes.txt").toPath(), "not a log".getBytes());
        FeedbackReporter reporter = new FeedbackReporter(app);

        // With no log present, no stream is attached, yet both earlier zips are deleted and only
        // notes.txt is left.
        Intent none = reporter.getReportFeedbackIntent();
        assertEquals(Intent.ACTION_SEND, none.getAction());
        assertFalse(none.hasExtra(Intent.EXTRA_STREAM));
        assertEquals(Arrays.asList("notes.txt"), Arrays.asList(dir.list()));

        Files.write(new File(dir, "neo.log.0.txt").toPath(), "newer".getBytes());
        Intent one = reporter.getReportFeedbackIntent();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        // A single log gives ACTION_SEND with one URI.
        assertEquals("neo.log.0.txt:newer", unzip(one.getParcelableExtra(Intent.EXTRA_STREAM)));

        Files.write(new File(dir, "neo.log.1.txt").toPath(), "older".getBytes());
        Intent several = reporter.getReportFeedbackIntent();
        // Two logs switch to ACTION_SEND_MULTIPLE with a list of URIs, whose order is not fixed,
        // so the unzipped texts are sorted before comparing.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        List<String> logs = new ArrayList<>();
        for (Uri uri : several.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            logs.add(unzip(uri));
        }
        logs.sort(null);
        assertEquals(Arrays.asList("neo.log.0.txt:newer", "neo.log.1.txt:older"), logs);
        List<String> files = Arrays.asList(dir.list());
        files.sort(null);
        // Each log keeps its fresh zip beside it, and files that are not logs are left untouched.
        assertEquals(Arrays.asList("neo.log.0.txt", "neo.log.0.txt.zip", "neo.log.1.txt", "neo.log.1.txt.zip",
                "notes.txt"), files);
    }
}
