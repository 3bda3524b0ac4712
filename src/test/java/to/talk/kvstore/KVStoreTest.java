/*
 * Checks that the key-value stores persist what they are given under their store name. Each test
 * writes through one instance and reads through a new instance opened with the same name, so a
 * value only counts once it is found by a later instance, not just by the one that wrote it. Each
 * test uses its own store names.
 */
package to.talk.kvstore;

import android.app.Application;

import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KVStoreTest {

    /**
     * Plain value with a String and an int, so a JSON round trip can be checked field by field.
     */
    static class Item {
        String name;
        int count;

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    private final Application _app = RuntimeEnvironment.getApplication();

    @Test
    public void basicStoreKeepsValuesUnderItsNameAndReadsDefaultsForMissingKeys() {
        // Every store in this class is opened on the one Robolectric application as its Context.
        BasicKVStore store = new BasicKVStore(_app, "t10");
        // Missing keys read as the type's default: null, false, 0 and 0L.
        assertNull(store.getString("s"));
        assertFalse(store.getBoolean("b"));
        assertEquals(0, store.getInt("i"));
        assertEquals(0L, store.getLong("l"));
        store.putString("s", "text");
        store.putBoolean("b", true);
        store.putInt("i", 7);
        // 1L << 40 is outside the int range, so this value only comes back whole if the long is
        // kept at full width.
        store.putLong("l", 1L << 40);

        BasicKVStore reopened = new BasicKVStore(_app, "t10");
        assertEquals("text", reopened.getString("s"));
        assertTrue(reopened.getBoolean("b"));
        assertEquals(7, reopened.getInt("i"));
        assertEquals(1L << 40, reopened.getLong("l"));
        // A different store name sees none of these keys.
        assertNull(new BasicKVStore(_app, "t10other").getString("s"));

        // A removal or clear made through one instance is seen by the other, since both read the
        // same named store.
        reopened.remove("s");
        assertFalse(store.contains("s"));
        store.clearAll();
        assertFalse(reopened.contains("i"));
    }

    @Test
    public void aStoreOpenedWithAnotherVersionStartsEmpty() {
        new BasicKVStore(_app, "t10v", 1).putString("k", "v1");
        assertEquals("v1", new BasicKVStore(_app, "t10v", 1).getString("k"));
        BasicKVStore next = new BasicKVStore(_app, "t10v", 2);
        // Opening the name with version 2 drops what version 1 wrote; the new value then survives
        // a reopen with the same version.
        assertNull(next.getString("k"));
        next.putString("k", "v2");
        assertEquals("v2", new BasicKVStore(_app, "t10v", 2).getString("k"));

        // A store kept without a version has nothing to compare with and keeps its content.
        new BasicKVStore(_app, "t10u").putString("k", "kept");
        assertEquals("kept", new BasicKVStore(_app, "t10u", 3).getString("k"));
    }

    @Test
    public void jsonStoreReadsObjectsBackIncludingGenericLists() {
        JsonKVStore store = new JsonKVStore(_app, "t10json");
        store.putJson("item", new Item("a", 1));
        store.putJson("items", Arrays.asList(new Item("b", 2), new Item("c", 3)));

        Item item = store.getJson("item", Item.class);
        assertEquals("a", item.name);
        assertEquals(1, item.count);
        // The anonymous TypeToken subclass keeps the List<Item> element type, so the elements come
        // back as Item.
        List<Item> items = store.getJson("items", new TypeToken<List<Item>>() {}.getType());
        assertEquals("c", items.get(1).name);
        assertEquals(3, items.get(1).count);
        // A key that was never written reads as null, not as an empty object.
        assertNull(store.getJson("missing", Item.class));
    }

    @Test
    public void collectionStoreKeepsSetsAndMaps() {
        KVCollectionStore store = new KVCollectionStore(_app, "t10col");
        // Collections that were never written read as empty, not as null.
        assertTrue(store.getSet("tags").isEmpty());
        assertTrue(store.getMap("map").isEmpty());
        store.addToSet("tags", "a");
        store.addToSet("tags", "b");
        // After "a" is added and removed again, the set holds only "b".
        store.removeFromSet("tags", "a");
        Map<String, String> map = new HashMap<>();
        map.put("x", "1");
        map.put("y", "2");
        store.putMap("map", map);

        KVCollectionStore reopened = new KVCollectionStore(_app, "t10col");
        assertTrue(reopened.setContains("tags", "b"));
        assertFalse(reopened.setContains("tags", "a"));
        assertEquals(Collections.singleton("b"), reopened.getSet("tags"));
        assertEquals(map, reopened.getMap("map"));
    }
}
