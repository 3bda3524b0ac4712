/*
 * Builds a cacheable object from a resolved Uri; null signals conversion failure.
 */
package to.talk.droid.retriever;

import android.net.Uri;

import org.jetbrains.annotations.Nullable;

import to.talk.droid.retriever.cache.RetrieverCacheData;

public interface RetrieverConverter<T extends RetrieverCacheData> {

    @Nullable T convert(Uri uri);
}
