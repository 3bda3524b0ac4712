/*
 * An LRU cache keyed by Uri whose capacity is measured in the units each value reports from
 * getSize.
 */
package to.talk.droid.retriever.cache;

import android.net.Uri;
import android.util.LruCache;

public class RetrieverLruCache<T extends RetrieverCacheData> extends LruCache<Uri, T> {

    public RetrieverLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Uri key, T value) {
        return value.getSize();
    }

    /**
     * Goes through get, so a hit also counts as a recent use of that entry.
     */
    public boolean contains(Uri key) {
        T data = get(key);
        return data != null;
    }

}
