/*
 * Keeps one SQLite row per remote URL holding a local file path and a temporary partial-download
 * path, and resolves remote URIs to local files. Both setters write through replace, so each call
 * rewrites the whole row for that URL, and a column the call does not supply becomes null: setting
 * the local mapping drops any temp path, and the reverse. getLocalUri prefers the stored local
 * path and otherwise falls back to a file in the save directory named from the URL by
 * translateToKey. The schema comes from getCreateFileTableString, which FileStoreHelper runs when
 * the database is first created.
 */
package to.talk.droid.retriever.disk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * A class to maintain the mapping of a remote url to its local file reference
 */
public class FileStore {

    private static final String LOGTAG = FileStore.class.getSimpleName();

    // Table names
    private static final String TABLE_NAME = "urls";

    /**
     * Opened writable once in the constructor and shared by every query and update below.
     */
    private final SQLiteDatabase _database;
    private final File _saveDir;

    public FileStore(Context context, File saveDir) {
        _database = new FileStoreHelper(context).getWritableDatabase();
        _saveDir = saveDir;
    }

    public File getSaveDir() {
        return _saveDir;
    }

    /**
     * remote_url is the primary key, so each remote URL has at most one row, and replace conflicts
     * on it.
     */
    public static List<String> getCreateFileTableString() {
        String table = String.format("CREATE TABLE %s (%s text primary key not null, %s text, %s text)",
                TABLE_NAME, Fields.remote_url, Fields.local_path, Fields.temp_file_path);
        return Arrays.asList(new String[]{table});
    }

    public enum Fields {
        remote_url,
        local_path,
        temp_file_path
    }

    /**
     * Only remote_url and local_path are supplied, so replacing an existing row clears its
     * temp_file_path.
     */
    public boolean setLocalFileMapping(Uri remoteUri, Uri localUri) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Fields.remote_url.toString(), remoteUri.toString());
        contentValues.put(Fields.local_path.toString(), localUri.toString());
        // replace returns the new row ID, or -1 on error, so any non-negative result counts as
        // success.
        boolean success = _database.replace(TABLE_NAME, null, contentValues) >= 0;
        Log.d(LOGTAG, "Mapping of " + localUri.getPath() + " to " + remoteUri.toString() + " was " + success);
        return success;
    }

    public boolean setTempFileMapping(Uri remoteUri, String localFilePath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Fields.remote_url.toString(), remoteUri.toString());
        contentValues.put(Fields.temp_file_path.toString(), localFilePath);
        boolean success = _database.replace(TABLE_NAME, null, contentValues) >= 0;
        Log.d(LOGTAG, "Mapping of " + localFilePath + " to " + remoteUri.toString() + " was " + success);
        return success;
    }

    /**
     * Never returns null, because a missing or empty stored path falls back to the hashed file
     * name in the save directory, whether or not that file exists.
     */
    public Uri getLocalUri(Uri remoteUri) {
        Uri localUri = getUriFromDb(remoteUri);
        if (localUri == null) {
            File f = getFileFromRelativePath(remoteUri);
            localUri = Uri.fromFile(f);
        }
        return localUri;
    }

    /**
     * Returns an empty string when no row exists. If a row exists but its temp column was never
     * set, the value read back is null, which is why callers check with Strings.isNullOrEmpty.
     */
    public String getTempFilepath(Uri remoteUri) {
        String localTempFile = "";
        String sel = Fields.remote_url + "=?";
        String selArg[] = new String[]{remoteUri.toString()};
        Cursor c = _database.query(TABLE_NAME, null, sel, selArg, null, null, null);
        // The primary key allows at most one matching row, so any other count means no mapping.
        if (c.getCount() == 1) {
            c.moveToFirst();
            localTempFile = c.getString(c.getColumnIndex(Fields.temp_file_path.toString()));
        }
        c.close();
        return localTempFile;
    }

    /**
     * True only when the resolved local path, either stored or fallback, names a file that exists
     * on disk.
     */
    public boolean exists(Uri remoteUri) {
        boolean exists = false;
        Uri localUri = getLocalUri(remoteUri);
        if (localUri != null) {
            exists = new File(localUri.getPath()).exists();
        }
        return exists;
    }

    /**
     * Removes only the database row; no file on disk is touched.
     */
    public boolean delete(Uri remoteUri) {
        String sel = Fields.remote_url + "=?";
        String selArg[] = new String[]{remoteUri.toString()};
        boolean deletion = _database.delete(TABLE_NAME, sel, selArg) > 0;
        Log.d(LOGTAG, "Deletion of " + remoteUri.toString() + " was " + deletion);
        return deletion;
    }

    /**
     * Get the local Uri corresponding to the {@code remoteUri} from
     * the database
     *
     * @param remoteUri the remote URL of the resource
     * @return the corresponding Uri, if one exists. null otherwise
     */
    private Uri getUriFromDb(Uri remoteUri) {
        Uri localUri = null;
        String localUriStr = "";

        String sel = Fields.remote_url + "=?";
        String selArg[] = new String[]{remoteUri.toString()};
        Cursor c = _database.query(TABLE_NAME, null, sel, selArg, null, null, null);
        if (c.getCount() == 1) {
            c.moveToFirst();
            localUriStr = c.getString(c.getColumnIndex(Fields.local_path.toString()));
        }
        c.close();
        // A row whose local_path is null or empty counts as unmapped, which sends getLocalUri to
        // the fallback name.
        if (!Strings.isNullOrEmpty(localUriStr)) {
            localUri = Uri.parse(localUriStr);
        }
        return localUri;
    }

    /**
     * Hash a uri as a key
     *
     * @param urlKey the uri to be hashed
     * @return hashed key
     */
    private static String translateToKey(Uri urlKey) {
        String keyStr = "";
        try {
            // If encoding throws, the raw URL string becomes the file name instead.
            keyStr = EncodingUtils.convertToSHA(urlKey.toString());
        } catch (Exception e) {
            keyStr = urlKey.toString();
        }
        return keyStr;
    }

    private File getFileFromRelativePath(Uri remoteUri) {
        String hashedKeyStr = translateToKey(remoteUri);
        return new File(_saveDir, hashedKeyStr);
    }
}
