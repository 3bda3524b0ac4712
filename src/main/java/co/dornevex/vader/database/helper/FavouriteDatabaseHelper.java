/*
 * Opens favourite.db at version 1, builds its schema from the statements FavouriteDb supplies, and
 * rebuilds it when the version changes.
 */
package co.dornevex.vader.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.dornevex.vader.VaderApp;
import co.dornevex.vader.database.FavouriteDb;

class FavouriteDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favourite.db";
    private static final int DATABASE_VERSION = 1;

    public FavouriteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the file is first created, so the app store's favourites-imported flag
        // goes back to false whenever this database starts empty.
        VaderApp.getAppStore().setHaveFavouritesBeenImported(false);
        createFavouriteTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops the table before recreating it, so stored rows are lost on any version change.
        deleteFavouriteTable(database);
        createFavouriteTable(database);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
        // Runs on every call: synchronous=0 stops SQLite from waiting for writes to reach disk,
        // and write-ahead logging lets reads run while a write is open.
        sqLiteDatabase.execSQL("PRAGMA synchronous=0");
        sqLiteDatabase.enableWriteAheadLogging();
        return sqLiteDatabase;
    }

    private void deleteFavouriteTable(SQLiteDatabase database) {
        database.execSQL(FavouriteDb.getDeleteQuery());
    }

    private void createFavouriteTable(SQLiteDatabase database) {
        for (String query : FavouriteDb.getCreateQuery()) {
            database.execSQL(query);
        }
    }
}
