/*
 * Builds an email intent for feedback with zipped copies of the app's log files attached.
 * getReportFeedbackIntent calls getLogFilesUris, which deletes archives left in the files
 * directory, zips each file whose name contains Utils.logFilePrefix and returns content URIs for
 * the archives. The send action depends on how many URIs come back. setupEmailIntent adds the
 * recipient, the subject and a footer with the API level, the Android release and the version
 * name.
 */
package co.dornevex.vader.logging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import co.dornevex.vader.R;
import co.dornevex.vader.utils.Utils;
import co.dornevex.vader.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class FeedbackReporter {
    private Context _context;
    private static final Logger _logger =
            LoggerFactory.getTrimmer(FeedbackReporter.class, "logging");

    public FeedbackReporter(Context context) {
        _context = context;
    }

    public Intent getReportFeedbackIntent() {
        _logger.debug("request for report feedback intent");
        ArrayList<Uri> logFilesUris = getLogFilesUris();
        Intent intent;
        // No archives gives a plain ACTION_SEND with no attachment. Two or more need
        // ACTION_SEND_MULTIPLE with a URI list. Exactly one is sent as a single EXTRA_STREAM on
        // ACTION_SEND. For example, three matching log files give three URIs and the multiple-send
        // form.
        if (logFilesUris.size() == 0) {
            intent = new Intent(Intent.ACTION_SEND);
            setupEmailIntent(intent);
        } else if (logFilesUris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            setupEmailIntent(intent);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, logFilesUris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            setupEmailIntent(intent);
            intent.putExtra(Intent.EXTRA_STREAM, logFilesUris.get(0));
        }
        _logger.debug("returning report feedback intent {}", intent);
        return intent;
    }

    private void setupEmailIntent(Intent intent) {
        // The message/rfc822 type asks the chooser for apps that handle email messages.
        intent.setType("message/rfc822");
        String appVersionInfo = _context.getString(R.string.VERSION_NAME);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        String androidVersion = Build.VERSION.RELEASE;

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@launcher.example"});

        // The email_footer format receives the SDK level, the release string and the version name,
        // in that order; the subject format receives only the version name.
        String footer = String
                .format(_context.getString(R.string.email_footer), currentapiVersion, androidVersion,
                        appVersionInfo);
        String subject = String.format(_context.getString(R.string.email_subject), appVersionInfo);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, footer);
    }

    private ArrayList<Uri> getLogFilesUris() {
        _logger.debug("request for log files uris");

        ArrayList<Uri> logFilesUris = new ArrayList<Uri>();
        // Remove archives left from earlier reports
        for (File tmpFile : _context.getFilesDir().listFiles()) {
            if (tmpFile.getName().contains("zip")) {
                tmpFile.delete();
            }
        }

        // list() is read once, after the cleanup above, so archives written inside this loop are
        // not picked up and zipped again in the same pass.
        for (String fileName : _context.getFilesDir().list()) {
            if (fileName.contains(Utils.logFilePrefix)) {
                ZipUtils.compressFile(_context.getFilesDir() + File.separator + fileName,
                        _context.getFilesDir() + File.separator + fileName + ".zip");
                logFilesUris.add(Uri.parse(
                        "content://com.neolauncher.logging.clientSideLogProvider" + File.separator + fileName + ".zip"));
            }
        }

        _logger.debug("returning log files uris {}", logFilesUris);
        return logFilesUris;
    }

    /**
     * Deletes each file in the files directory whose name contains ".log", logging its name first.
     */
    private void deleteOldLogFiles() {
        for (File tmpFile : _context.getFilesDir().listFiles()) {
            if (tmpFile.getName().contains(".log")) {
                _logger.debug("Deleting old log file: {}", tmpFile.getName());
                tmpFile.delete();
            }
        }

    }

}
