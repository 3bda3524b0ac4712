/*
 * Holds one past search query with its timestamp, as written to and read from SearchHistoryDb.
 */
package co.dornevex.vader.database;

public class SearchHistory {
    private String _searchQuery;
    private long _timestamp;

    public SearchHistory(String searchQuery, long timestamp) {
        _searchQuery = searchQuery;
        _timestamp = timestamp;
    }

    public String getQuery() {
        return _searchQuery;
    }

    public long getTimestamp() {
        return _timestamp;
    }
}
