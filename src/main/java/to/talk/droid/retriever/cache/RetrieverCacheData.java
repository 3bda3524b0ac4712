package to.talk.droid.retriever.cache;

/**
 * Each item reports its own size so the LRU cache can weigh it against its maximum.
 */
public interface RetrieverCacheData {

    /**
     * Returns the size of the item for "bucket-i-fication" with respect to other items in the cache
     */
    public int getSize();
}
