/*
 * Opens search.db at version 1, builds its schema from the statements SearchHistoryDb supplies,
 * and rebuilds it when the version changes.
 */
package co.dornevex.vader.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.dornevex.vader.database.SearchHistoryDb;

class SearchDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "search.db";
    private static final int DATABASE_VERSION = 1;

    public SearchDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createSearchHistoryTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Dropping before creating means a version change clears all saved search history.
        deleteSearchHistoryTable(database);
        createSearchHistoryTable(database);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
        // Applied on every call: synchronous=0 stops SQLite from waiting for writes to reach disk,
        // and write-ahead logging lets reads run while a write is open.
        sqLiteDatabase.execSQL("PRAGMA synchronous=0");
        sqLiteDatabase.enableWriteAheadLogging();
        return sqLiteDatabase;
    }

    private void deleteSearchHistoryTable(SQLiteDatabase database) {
        database.execSQL(SearchHistoryDb.getDeleteQuery());
    }

    private void createSearchHistoryTable(SQLiteDatabase database) {
        for (String query : SearchHistoryDb.getCreateQuery()) {
            database.execSQL(query);
        }
    }
}
