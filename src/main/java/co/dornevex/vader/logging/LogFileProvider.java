package co.dornevex.vader.logging;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the zipped log files that FeedbackReporter attaches, as
 * content://com.neolauncher.logging.clientSideLogProvider/&lt;name&gt;.zip, read-only from filesDir.
 */
public class LogFileProvider extends ContentProvider {

    private static final String MIME_TYPE_ZIP = "application/zip";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only the file name of the last path segment is used, so the Uri cannot reach outside
     * filesDir. The mode is ignored: the file always opens read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String fileName = new File(uri.getLastPathSegment()).getName();
        File file = new File(getContext().getFilesDir(), fileName);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return MIME_TYPE_ZIP;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
