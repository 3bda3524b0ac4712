/*
 * Opens medusa.db at version 1 and builds its schema from the statements MedusaEventStore
 * supplies, so the event store defines its own table here.
 */
package co.dornevex.vader.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.dornevex.vader.medusa.store.MedusaEventStore;

class MedusaDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "medusa.db";
    private static final int DATABASE_VERSION = 1;

    public MedusaDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createMedusaTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A version change drops the table and builds it again, discarding any events still
        // waiting to be sent.
        deleteMedusaTable(database);
        createMedusaTable(database);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
        // Applied on every call: synchronous=0 skips waiting for disk writes, and write-ahead
        // logging lets readers run while events are written.
        sqLiteDatabase.execSQL("PRAGMA synchronous=0");
        sqLiteDatabase.enableWriteAheadLogging();
        return sqLiteDatabase;
    }

    private void deleteMedusaTable(SQLiteDatabase database) {
        database.execSQL(MedusaEventStore.getDeleteQuery());
    }

    private void createMedusaTable(SQLiteDatabase database) {
        for (String query : MedusaEventStore.getCreateQuery()) {
            database.execSQL(query);
        }
    }
}
