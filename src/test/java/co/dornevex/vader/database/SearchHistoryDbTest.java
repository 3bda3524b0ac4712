/*
 * Checks SearchHistoryDb against an in-memory SQLite database: saving a query that differs only in
 * case replaces the older row, and search matches prefixes without regard to case, newest first,
 * up to a limit. Removal also ignores case and reports whether anything was removed.
 */
package co.dornevex.vader.database;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The history rules the search screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDbTest {

    @Test
    public void replacesWithoutCaseSearchesNewestFirstByPrefixAndRemoves() {
        SQLiteDatabase database = SQLiteDatabase.create(null);
        for (String query : SearchHistoryDb.getCreateQuery()) {
            database.execSQL(query);
        }
        SearchHistoryDb history = new SearchHistoryDb(database);
        history.save(new SearchHistory("maps", 1));
        history.save(new SearchHistory("mail", 2));
        history.save(new SearchHistory("news", 3));
        history.save(new SearchHistory("marathon", 4));
        // Replaces the row for maps, keeping the new casing and timestamp, so five saves leave
        // four rows.
        history.save(new SearchHistory("Maps", 5));

        // news fails the prefix, and the rows come back ordered by descending timestamp.
        assertEquals("[Maps@5, marathon@4, mail@2]", queries(history.search("MA", 10)));
        assertEquals("[Maps@5, marathon@4]", queries(history.search("ma", 2)));
        // The empty prefix matches every row, giving all four.
        assertEquals(4, history.search("", 10).size());

        assertTrue(history.remove("MAPS"));
        // The row is already gone, so removing it again reports false.
        assertFalse(history.remove("maps"));
        assertEquals("[marathon@4, mail@2]", queries(history.search("ma", 10)));
    }

    private static String queries(List<SearchHistory> rows) {
        List<String> out = new ArrayList<>();
        for (SearchHistory row : rows) {
            out.add(row.getQuery() + "@" + row.getTimestamp());
        }
        return out.toString();
    }
}
