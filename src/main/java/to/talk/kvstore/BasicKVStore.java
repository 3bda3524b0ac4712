package to.talk.kvstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A KeyValueStore over SharedPreferences. Missing keys read as null, false or 0.
 */
public class BasicKVStore implements KeyValueStore {
    /**
     * The version of each versioned store is kept here under the store name, apart from the
     * store's own keys.
     */
    private static final String VERSIONS_PREFS_NAME = "to.talk.kvstore.versions";

    private final SharedPreferences _sharedPreferences;

    public BasicKVStore(SharedPreferences sharedPreferences) {
        _sharedPreferences = sharedPreferences;
    }

    public BasicKVStore(Context context, String storeName) {
        this(context.getSharedPreferences(storeName, Context.MODE_PRIVATE));
    }

    /**
     * A store saved under another version is cleared, so it starts empty; the given version is
     * then saved. A store that has no saved version keeps its content.
     */
    public BasicKVStore(Context context, String storeName, int version) {
        this(context, storeName);
        SharedPreferences versions = context.getSharedPreferences(VERSIONS_PREFS_NAME, Context.MODE_PRIVATE);
        if (versions.contains(storeName) && versions.getInt(storeName, version) != version) {
            clearAll();
        }
        versions.edit().putInt(storeName, version).apply();
    }

    @Override
    public void putString(String key, String value) {
        _sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key) {
        return _sharedPreferences.getString(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        _sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key) {
        return _sharedPreferences.getBoolean(key, false);
    }

    @Override
    public void putInt(String key, int value) {
        _sharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key) {
        return _sharedPreferences.getInt(key, 0);
    }

    @Override
    public void putLong(String key, long value) {
        _sharedPreferences.edit().putLong(key, value).apply();
    }

    @Override
    public long getLong(String key) {
        return _sharedPreferences.getLong(key, 0L);
    }

    @Override
    public boolean contains(String key) {
        return _sharedPreferences.contains(key);
    }

    @Override
    public void remove(String key) {
        _sharedPreferences.edit().remove(key).apply();
    }

    @Override
    public void clearAll() {
        _sharedPreferences.edit().clear().apply();
    }
}
