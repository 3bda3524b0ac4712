package to.talk.kvstore;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Store content as json in "K/V Object" stores.
 * Adds "json" functions to BasicKVStore, stored and read through its string functions.
 */
public class JsonKVStore extends BasicKVStore {
    /**
     * One Gson instance does all the conversion for this store, both in putJson and in both
     * getJson overloads.
     */
    private final Gson gson = new Gson();

    /**
     * Initializes the store with the given name.
     *
     * @param context   the application context
     * @param storeName the store name
     */
    public JsonKVStore(Context context, String storeName) {
        super(context, storeName);
    }

    /**
     * Initializes the store with the given name and version.
     *
     * @param context   the application context
     * @param storeName the store name
     * @param version   the store version
     */
    public JsonKVStore(Context context, String storeName, int version) {
        super(context, storeName, version);
    }

    /**
     * Puts a JSONable object into store.
     *
     * @param key       name of preference to modify
     * @param jsonObj   JSONable object instance
     * @param <T>       JSONable object class
     */
    public <T> void putJson(String key, T jsonObj)
    {
        // store as string
        putString(key, gson.toJson(jsonObj));
    }

    /**
     * Get jsonfied object from store.
     *
     * @param key       name of preference to retrieve
     * @param clazz     class type to cast and return preference as
     * @param <T>       class type
     *
     * @return retrieved json object
     */
    public <T> T getJson(String key, Class<T> clazz)
    {
        String json = getString(key);

        // The stored text is parsed back as clazz. A Class cannot carry generic element types, so
        // a value that is generic, such as a list, needs the Type overload.
        return gson.fromJson(json, clazz);
    }

    /**
     * Get jsonfied object from store.
     *
     * @param key       name of preference to retrieve
     * @param type      class type to cast and return preference as
     * @param <T>       class type
     *
     * @return retrieved json object
     */
    public <T> T getJson(String key, Type type)
    {
        String json = getString(key);

        // A Type such as one from a TypeToken keeps the generic arguments that Class loses to
        // erasure. For example, List<Foo> comes back with its elements typed as Foo.
        return gson.fromJson(json, type);
    }
}
