/*
 * Keeps one process-wide instance that owns the helpers for the favourite, search, medusa and icon
 * database files. initialize(Context) must run before getInstance(), which otherwise throws
 * IllegalStateException. The getters then return each helper's writable database, which the helper
 * opens and configures on demand.
 */
package co.dornevex.vader.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    private FavouriteDatabaseHelper _favouriteDatabaseHelper;
    private SearchDatabaseHelper _searchDatabaseHelper;
    private MedusaDatabaseHelper _medusaDatabaseHelper;
    private IconDatabaseHelper _iconDatabaseHelper;

    /**
     * Declared volatile so a thread reading it outside the lock in the double-checked blocks sees
     * a fully built instance.
     */
    private static volatile DatabaseManager _instance;

    /**
     * Calls after the first are ignored, so every helper keeps the Context passed on the first
     * call.
     */
    public static void initialize(Context context) {
        if (_instance == null) {
            synchronized (DatabaseManager.class) {
                if (_instance == null) {
                    _instance = new DatabaseManager(context);
                }
            }
        }
    }

    public static DatabaseManager getInstance() {
        if (_instance == null) {
            synchronized (DatabaseManager.class) {
                if (_instance == null) {
                    throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                            " is not initialized. Call DatabaseManager.initialize(Context) first.");
                }
            }
        }
        return _instance;
    }

    /**
     * Building the helpers opens no files; SQLiteOpenHelper creates or opens a database only on
     * the first getWritableDatabase call.
     */
    private DatabaseManager(Context context) {
        _favouriteDatabaseHelper = new FavouriteDatabaseHelper(context);
        _searchDatabaseHelper = new SearchDatabaseHelper(context);
        _medusaDatabaseHelper = new MedusaDatabaseHelper(context);
        _iconDatabaseHelper = new IconDatabaseHelper(context);
    }

    public SQLiteDatabase getFavouriteDatabase() {
        return _favouriteDatabaseHelper.getWritableDatabase();
    }

    public SQLiteDatabase getSearchDatabase() {
        return _searchDatabaseHelper.getWritableDatabase();
    }

    public SQLiteDatabase getIconDatabase() {
        return _iconDatabaseHelper.getWritableDatabase();
    }

    public SQLiteDatabase getMedusaDatabase() {
        return _medusaDatabaseHelper.getWritableDatabase();
    }
}
