/*
 * Opens icon.db at version 1, builds its schema from the statements IconDb supplies, and drops and
 * rebuilds it when the version changes.
 */
package co.dornevex.vader.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.dornevex.vader.database.IconDb;

class IconDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "icon.db";
    private static final int DATABASE_VERSION = 1;

    public IconDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createIconTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The delete comes first so the create statements do not meet an existing table; any
        // stored icon rows are lost.
        deleteIconTable(database);
        createIconTable(database);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
        // Applied on every call: synchronous=0 skips waiting for disk writes, and write-ahead
        // logging lets readers run alongside a writer.
        sqLiteDatabase.execSQL("PRAGMA synchronous=0");
        sqLiteDatabase.enableWriteAheadLogging();
        return sqLiteDatabase;
    }

    private void deleteIconTable(SQLiteDatabase database) {
        database.execSQL(IconDb.getDeleteQuery());
    }

    private void createIconTable(SQLiteDatabase database) {
        for (String query : IconDb.getCreateQuery()) {
            database.execSQL(query);
        }
    }
}
