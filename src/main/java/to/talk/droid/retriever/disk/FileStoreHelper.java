/*
 * Opens the SQLite file retriever.files at schema version 1 and, when it is first created, runs
 * each statement from FileStore.getCreateFileTableString to build the tables FileStore queries.
 */
package to.talk.droid.retriever.disk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class FileStoreHelper extends SQLiteOpenHelper {

    private static final String _name = "retriever.files";
    private static final int _version = 1;

    public FileStoreHelper(Context context) {
        super(context, _name, null, _version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The schema lives in FileStore, so the table definition and the queries against it stay
        // together.
        List<String> createTables = FileStore.getCreateFileTableString();
        for (String query : createTables) {
            sqLiteDatabase.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
