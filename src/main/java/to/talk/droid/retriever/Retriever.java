/*
 * Turns Uris into typed objects, with an in-memory LRU cache in front of two fetchers chosen by
 * the Uri scheme. Each asynchronous public method wraps its work in a Runnable, runs it on the
 * configured executor and returns a SettableFuture. Fetcher callbacks complete that future on
 * whichever thread finishes the fetch, because they use directExecutor. On a cache miss, get
 * fetches the Uri to a resolved Uri, converts it and caches the result under the requested Uri.
 * map, delete and hasOnDisk coordinate both fetchers and keep cache keys in step, and the Builder
 * supplies the converter, sizes, directory, executor and timeout.
 */
package to.talk.droid.retriever;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import to.talk.droid.retriever.cache.RetrieverCacheData;
import to.talk.droid.retriever.cache.RetrieverLruCache;
import to.talk.droid.retriever.disk.FileStore;
import to.talk.droid.retriever.downloader.DownloadHelper;
import to.talk.droid.retriever.exception.ConversionFailureException;
import to.talk.droid.retriever.fetcher.DiskUriFetcher;
import to.talk.droid.retriever.fetcher.NetworkUriFetcher;
import to.talk.droid.retriever.fetcher.UriFetcher;

public class Retriever<T extends RetrieverCacheData> {
    private static final String LOGTAG = Retriever.class.getSimpleName();

    /**
     * Keyed by the Uri the caller asked for, not the resolved Uri, and sized by
     * Builder.cacheSizeBytes.
     */
    private final RetrieverLruCache<T> _cache;
    /**
     * Runs the body of each submitted operation; with the default single-thread executor these
     * bodies run one at a time in submission order.
     */
    private final Executor _executor;
    /**
     * getFetcher hands http and https Uris to this fetcher and all other Uris to _diskUriFetcher.
     */
    private final UriFetcher _networkUriFetcher;
    private final UriFetcher _diskUriFetcher;
    /**
     * The same FileStore instance is shared by the download helper and the network fetcher, and is
     * passed back in getBytesTransferred.
     */
    private final FileStore _fileStore;
    private final RetrieverConverter<T> _converter;
    private final DownloadHelper _downloadHelper;

    /**
     * _fileStore must be built before _downloadHelper and _networkUriFetcher because both take it,
     * and the download helper receives the same executor as this Retriever.
     */
    private Retriever(final Builder<T> builder) {
        this._cache = new RetrieverLruCache<T>(builder.cacheSizeBytes);
        this._converter = builder.converter;
        this._executor = builder.executor;
        this._diskUriFetcher = new DiskUriFetcher();

        this._fileStore = new FileStore(builder.context, builder.savedDir);
        this._downloadHelper = new DownloadHelper(builder.executor, builder.downloadTimeoutMillis, _fileStore);
        this._networkUriFetcher = new NetworkUriFetcher(_fileStore, _downloadHelper);
    }

    /**
     * A cache hit completes the future at once. On a miss, the scheme's fetcher resolves the Uri
     * and the converter turns the result into T. A null conversion fails with
     * ConversionFailureException and caches nothing, and a fetch failure is passed on unchanged.
     * progressListener may be null and goes straight to the fetcher.
     */
    public @NotNull ListenableFuture<T> get(final @NotNull Uri uri, final @Nullable ProgressListener progressListener) {
        final SettableFuture<T> future = SettableFuture.create();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Check if it is already in cache
                if (_cache.contains(uri)) {
                    Log.i(LOGTAG, "Cache hit: " + uri);
                    future.set(_cache.get(uri));
                } else {
                    Log.i(LOGTAG, "Cache miss: " + uri);
                    UriFetcher fetcher = getFetcher(uri);
                    ListenableFuture<Uri> fetcherFuture = fetcher.fetch(uri, progressListener);
                    Futures.addCallback(fetcherFuture, new FutureCallback<Uri>() {
                        @Override
                        public void onSuccess(Uri resolvedUri) {
                            // Runs on the thread that completed fetcherFuture, so conversion work
                            // happens there and not on _executor.
                            T retrievedObject = _converter.convert(resolvedUri);
                            if (retrievedObject != null) {
                                // Stored under the original uri, so a later get for the same uri
                                // hits even though resolvedUri may differ from it.
                                _cache.put(uri, retrievedObject);
                                future.set(retrievedObject);
                            } else {
                                future.setException(new ConversionFailureException());
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            future.setException(throwable);
                        }
                    }, MoreExecutors.directExecutor());
                }
            }
        };

        _executor.execute(new ExceptionThrowingFutureTask(r));
        return future;
    }

    /**
     * Fire-and-forget: the cancel runs later on the executor, and the caller cannot observe when,
     * or whether, it took effect.
     */
    public void cancel(@NotNull final Uri uri) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                UriFetcher fetcher = getFetcher(uri);
                fetcher.cancel(uri);
            }
        };

        _executor.execute(new ExceptionThrowingFutureTask(r));
    }

    /**
     * Confirms that localUri exists through the disk fetcher, then asks the network fetcher to
     * associate remoteUri with it. On success, the future yields remoteUri. A failure at either
     * step fails the future with that throwable and leaves the cache unchanged.
     */
    public @NotNull ListenableFuture<Uri> map(final @NotNull Uri remoteUri, final @NotNull Uri localUri) {
        final SettableFuture<Uri> future = SettableFuture.create();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // No progress listener is needed because this only checks a local Uri.
                ListenableFuture<Uri> diskFuture = _diskUriFetcher.fetch(localUri, null);
                Log.d(LOGTAG, "Mapping " + localUri.getPath() + " to " + remoteUri.getPath());
                Futures.addCallback(diskFuture, new FutureCallback<Uri>() {
                    @Override
                    public void onSuccess(@Nullable Uri result) {
                        Log.d(LOGTAG, "Found localUri - " + localUri.getPath());
                        ListenableFuture<Uri> mapFuture = _networkUriFetcher.map(remoteUri, localUri);
                        Futures.addCallback(mapFuture, new FutureCallback<Uri>() {
                            @Override
                            public void onSuccess(@Nullable Uri result) {
                                Log.d(LOGTAG, "Successfully mapped " + localUri.getPath() + " to " + remoteUri.getPath());
                                if (_cache.contains(localUri)) {
                                    T obj = _cache.remove(localUri);
                                    _cache.put(remoteUri, obj);
                                }
                                future.set(remoteUri);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.d(LOGTAG, "Failed to map " + localUri.getPath() + " to " + remoteUri.getPath());
                                future.setException(t);
                            }
                        }, MoreExecutors.directExecutor());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d(LOGTAG, "Did not find localUri - " + localUri.getPath());
                        future.setException(t);
                    }
                }, MoreExecutors.directExecutor());
            }
        };

        _executor.execute(new ExceptionThrowingFutureTask(r));
        return future;
    }

    /**
     * This method will defer to the UriFetcher to delete content properly
     */
    public @NotNull ListenableFuture<Uri> delete(final @NotNull Uri uri) {
        final SettableFuture<Uri> future = SettableFuture.create();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // HTTP(S) Uri
                if (_networkUriFetcher.hasOnDisk(uri)) {
                    deleteRemoteUri(uri);
                }
                // File Uri
                else if (_diskUriFetcher.hasOnDisk(uri)) {
                    deleteLocalUri(uri);
                }
                // Unknown Uri
                else {
                    // An unknown Uri fails the future and leaves any cache entry under it in
                    // place.
                    future.setException(new Throwable("Uri not found"));
                }
            }

            // Resolves the local Uri behind remoteUri, then deletes the network record and the
            // local file. The cache entry is dropped only if both deletes succeed.
            private void deleteRemoteUri(final Uri remoteUri) {
                ListenableFuture<Uri> locationFuture = _networkUriFetcher.fetch(remoteUri, null);
                Futures.addCallback(locationFuture, new FutureCallback<Uri>() {
                    @Override
                    public void onSuccess(@Nullable final Uri localUri) {
                        ListenableFuture<Void> networkFuture = _networkUriFetcher.delete(remoteUri);
                        ListenableFuture<Void> diskFuture = _diskUriFetcher.delete(localUri);
                        // allAsList fails if either delete fails, so one failing side is enough to
                        // fail the whole delete.
                        ListenableFuture<List<Void>> combinedFuture = Futures.allAsList(diskFuture, networkFuture);
                        Futures.addCallback(combinedFuture, new FutureCallback<List<Void>>() {
                            @Override
                            public void onSuccess(@Nullable List<Void> result) {
                                _cache.remove(uri);
                                future.set(uri);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                future.setException(t);
                            }
                        }, MoreExecutors.directExecutor());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        future.setException(t);
                    }
                }, MoreExecutors.directExecutor());
            }

            // Deletes the file through the disk fetcher and drops the cache entry only after that
            // succeeds.
            private void deleteLocalUri(final Uri localuri) {
                ListenableFuture<Void> deleteFuture = _diskUriFetcher.delete(localuri);

                Futures.addCallback(deleteFuture, new FutureCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void result) {
                        _cache.remove(uri);
                        future.set(uri);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        future.setException(t);
                    }
                }, MoreExecutors.directExecutor());
            }
        };

        _executor.execute(new ExceptionThrowingFutureTask(r));
        return future;
    }

    /**
     * Runs on the caller's thread, not the executor, and clears only in-memory entries; files on
     * disk are not touched here.
     */
    public void clearCache() {
        _cache.evictAll();
    }

    /**
     * Synchronous and memory-only: a Uri stored on disk but evicted from the cache returns false;
     * use hasOnDisk to check storage.
     */
    public boolean has(Uri uri) {
        return _cache.contains(uri);
    }

    public ListenableFuture<Boolean> hasOnDisk(final @NotNull Uri uri) {
        final SettableFuture<Boolean> future = SettableFuture.create();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                UriFetcher fetcher = getFetcher(uri);
                boolean result = fetcher.hasOnDisk(uri);
                future.set(result);
            }
        };

        _executor.execute(new ExceptionThrowingFutureTask(r));
        return future;
    }

    /**
     * This and getBytesTransferred query the download helper directly on the caller's thread,
     * without going through the executor.
     */
    public boolean isDownloading(Uri uri) {
        return _downloadHelper.isDownloading(uri);
    }

    public long getBytesTransferred(Uri uri) {
        return _downloadHelper.getBytesTransferred(uri, _fileStore);
    }

    /**
     * Whether removal worked is only logged; the caller gets no result.
     */
    public void removeProgressListener(Uri uri, ProgressListener progressListener) {
        boolean removed =  _downloadHelper.removeProgressListener(uri, progressListener);
        if (removed)
            Log.d(LOGTAG, "Removed progress listener for uri: " + uri);
        else
            Log.d(LOGTAG, "Could not remove progress listener for uri: " + uri);

    }

    private UriFetcher getFetcher(@NotNull final Uri uri) {
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            return _networkUriFetcher;
        } else {
            return _diskUriFetcher;
        }
    }

    /**
     * Only the context and converter are required; every other setting has a default and can be
     * overridden by chained setters before build.
     */
    public static class Builder<T extends RetrieverCacheData> {
        private final Context context;
        private final RetrieverConverter<T> converter;
        /**
         * The default is 1,048,576 bytes (1024 × 1024).
         */
        private int cacheSizeBytes = 1024*1024;
        /**
         * Evaluated when the Builder is constructed, even if setSavedDirectory later replaces it.
         */
        private File savedDir = Environment.getExternalStorageDirectory();
        /**
         * Each Builder creates its own single-thread executor at construction, even if setExecutor
         * replaces it afterwards.
         */
        private Executor executor = Executors.newSingleThreadExecutor();
        /**
         * Passed unchanged to DownloadHelper, which decides how a value of 0 is treated.
         */
        private long downloadTimeoutMillis = 0;

        public Builder(@NotNull Context context, @NotNull RetrieverConverter<T> converter) {
            this.context = context;
            this.converter = converter;
        }

        public Builder<T> setCacheSizeInBytes(int cacheSizeInBytes) {
            this.cacheSizeBytes = cacheSizeInBytes;
            return this;
        }

        public Builder<T> setSavedDirectory(@NotNull File savedDir) {
            this.savedDir = savedDir;
            return this;
        }

        public Builder<T> setExecutor(@NotNull Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder<T> setDownloadTimeout(long milliseconds) {
            this.downloadTimeoutMillis = milliseconds;
            return this;
        }

        /**
         * Each call builds a fresh Retriever with its own cache and fetchers, but Retrievers built
         * from one Builder share its executor.
         */
        public Retriever<T> build() {
            return new Retriever<T>(this);
        }
    }
}
