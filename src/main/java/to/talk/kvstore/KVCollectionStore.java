/*
 * Stores string sets and string-to-string maps under single keys by turning them into JSON text
 * with Gson and saving that text through the inherited string put and get. The add, remove and
 * contains helpers each reload the whole set from storage first, so every change to one member
 * rewrites the full JSON value.
 */
package to.talk.kvstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KVCollectionStore extends BasicKVStore implements KeyValueCollectionStore {
    public KVCollectionStore(SharedPreferences sharedPref) {
        super(sharedPref);
    }

    public KVCollectionStore(Context context, String prefsName) {
        super(context, prefsName);
    }

    public KVCollectionStore(Context context, String storeName, int version) {
        super(context, storeName, version);
    }

    @Override
    public void putSet(String key, Set<String> set) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the Set<String> element type, which plain
        // generics erase at runtime.
        Type type = new TypeToken<Set<String>>() {}.getType();
        String s = gson.toJson(set, type);
        putString(key, s);
    }

    @Override
    public Set<String> getSet(String key) {
        String stringSet = getString(key);
        // A key that was never written, or holds an empty string, yields a fresh empty set, so
        // callers can add to it directly.
        if (stringSet == null || stringSet.isEmpty()) {
            return new HashSet<String>();
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Set<String>>() {}.getType();
        return gson.fromJson(stringSet, type);
    }

    @Override
    public void putMap(String key, Map<String, String> map) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        String s = gson.toJson(map, type);
        putString(key, s);
    }

    @Override
    public Map<String, String> getMap(String key) {
        String stringMap = getString(key);
        // Only a missing value is treated as empty here; an empty string goes on to Gson.
        if (stringMap == null) {
            return new HashMap<>();
        }
        Gson gson = new Gson();
        // Parsing to HashMap means the returned map is a HashMap, whatever map type was stored.
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        return gson.fromJson(stringMap, type);
    }

    /**
     * Read, change, write back: adding an item already present leaves the set as it was but still
     * rewrites it.
     */
    public void addToSet(String key, String item) {
        Set<String> set = getSet(key);
        set.add(item);
        putSet(key, set);
    }

    public void removeFromSet(String key, String item) {
        Set<String> set = getSet(key);
        set.remove(item);
        putSet(key, set);
    }

    public boolean setContains(String key, String item) {
        Set<String> set = getSet(key);
        return set.contains(item);
    }
}
