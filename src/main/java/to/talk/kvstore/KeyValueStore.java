/*
 * Contract for string-keyed storage of strings, booleans, ints and longs, with presence checks,
 * single-key removal and wiping every entry.
 */
package to.talk.kvstore;

public interface KeyValueStore {
    void putString(String key, String value);

    String getString(String key);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key);

    void putInt(String key, int value);

    int getInt(String key);

    void putLong(String key, long value);

    long getLong(String key);

    boolean contains(String key);

    void remove(String key);

    void clearAll();
}
