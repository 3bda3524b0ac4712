package co.dornevex.vader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

/**
 * App Icon BLOB store
 */
public class IconDb {
    /**
     * One row per icon id, holding the bitmap encoded as PNG.
     */
    private static final String TABLE_NAME = "ICON_DB";
    private static final Logger _logger = LoggerFactory.getTrimmer(IconDb.class, "iconDb");

    private final SQLiteDatabase _database;

    private enum Columns {
        ID,
        BLOB
    }

    public IconDb(SQLiteDatabase database) {
        _database = database;
    }

    /**
     * An existing id is overwritten. A failed write is not reported, and a null icon throws in
     * getBytes.
     */
    public void put(IconDbEntry dbEntry) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID.toString(), dbEntry.getId());
        cv.put(Columns.BLOB.toString(), getBytes(dbEntry.getIcon()));
        _database.replace(TABLE_NAME, null, cv);
    }

    /**
     * Null when no row matches or the stored bytes don't decode. A missing column is logged and
     * also gives null.
     */
    public Bitmap get(String id) {
        Bitmap bitmap = null;
        final String[] columns = {Columns.ID.toString(), Columns.BLOB.toString()};
        final String selection = Columns.ID + " = ?";
        final String[] selectionArgs = {id};

        final Cursor cursor = _database.query(
                TABLE_NAME,         // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,          // The columns for the WHERE clause
                selectionArgs,      // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    byte[] img = cursor.getBlob(cursor.getColumnIndexOrThrow(Columns.BLOB.toString()));
                    bitmap = getBitmap(img);
                }
            } catch (IllegalArgumentException e) {
                _logger.warn("Exception : {}", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bitmap;
    }

    /**
     * A missing column stops the loop and is logged; entries already read are still returned. An
     * entry's bitmap is null when its bytes don't decode.
     */
    public List<IconDbEntry> getAll() {
        List<IconDbEntry> result = new ArrayList<>();
        final String[] columns = {Columns.ID.toString(), Columns.BLOB.toString()};

        final Cursor cursor = _database.query(
                TABLE_NAME,             // The table to query
                columns,                // The array of columns to return (pass null to get all)
                null,                   // The columns for the WHERE clause
                null,                   // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null                    // The sort order
        );

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(Columns.ID.toString()));
                    byte[] img = cursor.getBlob(cursor.getColumnIndexOrThrow(Columns.BLOB.toString()));
                    result.add(new IconDbEntry(id, getBitmap(img)));
                }
            } catch (IllegalArgumentException e) {
                _logger.warn("Exception : {}", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    public void remove(String id) {
        final String deleteSelection = String.format("%s=?", Columns.ID);
        final String[] deleteSelectionArgs = {id};
        _database.delete(TABLE_NAME, deleteSelection, deleteSelectionArgs);
    }

    /**
     * The pattern is an SQL LIKE pattern, so % and _ in it match any text and any single
     * character. LIKE ignores case for ASCII letters by default.
     */
    public void removeWithIDPattern(String pattern) {
        final String deleteSelection = String.format("%s LIKE ?", Columns.ID);
        final String[] deleteSelectionArgs = {pattern};
        _database.delete(TABLE_NAME, deleteSelection, deleteSelectionArgs);
    }

    public static List<String> getCreateQuery() {
        String tableCreate = String.format("CREATE TABLE %s ( %s TEXT PRIMARY KEY, %s BLOB NOT NULL)",
                TABLE_NAME, Columns.ID, Columns.BLOB);
        return Arrays.asList(tableCreate);
    }

    public static String getDeleteQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    // convert from bitmap to byte array
    private static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so get returns the same pixels that were stored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
        return stream.toByteArray();
    }

    // convert from byte array to bitmap
    private static Bitmap getBitmap(byte[] image) {
        // decodeByteArray returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
