package to.talk.kvstore;

import java.util.Map;
import java.util.Set;

/**
 * A store of string sets and string maps, each kept whole under one key.
 */
public interface KeyValueCollectionStore {
    void putSet(String key, Set<String> set);

    /**
     * @return the set stored under key, or an empty set if there is none.
     */
    Set<String> getSet(String key);

    void putMap(String key, Map<String, String> map);

    /**
     * @return the map stored under key, or an empty map if there is none.
     */
    Map<String, String> getMap(String key);
}
