/*
 * Keeps past search queries in one SQLite table, keyed by the query text compared
 * case-insensitively, with the time each query was last saved. Saving replaces any row for the
 * same query, and search returns the most recent queries that start with a prefix.
 */
package co.dornevex.vader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistoryDb {
    private static final String TABLE_NAME = "SEARCH_HISTORY";

    private final SQLiteDatabase _database;

    private enum Columns {
        QUERY,
        TIMESTAMP
    }

    public SearchHistoryDb(SQLiteDatabase database) {
        _database = database;
    }

    /**
     * Because QUERY uses COLLATE NOCASE, saving "Maps" after "maps" replaces that row, leaving the
     * new spelling and timestamp. Returns false only when the write fails.
     */
    public boolean save(SearchHistory item) {
        ContentValues values = new ContentValues();
        values.put(Columns.QUERY.toString(), item.getQuery());
        values.put(Columns.TIMESTAMP.toString(), item.getTimestamp());
        long result = _database.replace(TABLE_NAME, null, values);
        return result != -1;
    }

    /**
     * Matches with LIKE prefix%, so a % or _ inside the prefix acts as a wildcard and ASCII case
     * is ignored. For example, prefix "ca" with limit 3 gives up to three queries such as "camera"
     * or "Cab", newest first.
     */
    public List<SearchHistory> search(String prefix, int limit) {
        String[] columns = new String[]{Columns.QUERY.toString(), Columns.TIMESTAMP.toString()};
        String sortOrder = Columns.TIMESTAMP + " DESC";
        String selection = Columns.QUERY + " LIKE ?";
        String[] selectionArgs = new String[]{(prefix + "%")};

        Cursor cursor = _database.query(
                TABLE_NAME,              // The table to query
                columns,                  // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder,                // The sort order
                String.valueOf(limit)
        );

        List<SearchHistory> resultList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String query = cursor.getString(cursor.getColumnIndexOrThrow(Columns.QUERY.toString()));
                long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.TIMESTAMP.toString()));
                resultList.add(new SearchHistory(query, timestamp));
            }
            cursor.close();
        }
        return resultList;
    }

    /**
     * Deletes by text under the column's NOCASE collation, so "MAPS" removes "maps"; returns true
     * if a row was removed.
     */
    public boolean remove(String item) {
        int result = _database.delete(
                TABLE_NAME,
                Columns.QUERY.toString() + "=?",
                new String[]{item}
        );
        return result > 0;
    }

    public static List<String> getCreateQuery() {
        String tableCreate = String.format("CREATE TABLE %s ( %s TEXT PRIMARY KEY NOT NULL COLLATE NOCASE, %s INTEGER NOT NULL)",
                TABLE_NAME, Columns.QUERY, Columns.TIMESTAMP);
        return Arrays.asList(tableCreate);
    }

    public static String getDeleteQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
