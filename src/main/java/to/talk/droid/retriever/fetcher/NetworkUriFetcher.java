package to.talk.droid.retriever.fetcher;

import android.net.Uri;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import to.talk.droid.retriever.ProgressListener;
import to.talk.droid.retriever.disk.FileStore;
import to.talk.droid.retriever.downloader.DownloadHelper;

/**
 * A UriFetcher implementation for resolving remote URI's, downloading them when no local copy exists.
 *
 * @see UriFetcher
 */
public class NetworkUriFetcher implements UriFetcher {
    private final FileStore _store;
    private final DownloadHelper _downloadHelper;

    public NetworkUriFetcher(final FileStore store, final DownloadHelper downloadHelper) {
        _store = store;
        _downloadHelper = downloadHelper;
    }

    /**
     * Attempts to resolve a disk URI associated with a resource and, failing that, begins downloading it.
     */
    @Override
    public ListenableFuture<Uri> fetch(final Uri remoteUri, final ProgressListener progressListener) {
        final ListenableFuture<Uri> future;

        // On a store hit the future is already complete. No download starts and the progress
        // listener is never called.
        if (_store.exists(remoteUri)) {
            final Uri localUri = _store.getLocalUri(remoteUri);
            final SettableFuture<Uri> settableFuture = SettableFuture.create();
            future = settableFuture;
            settableFuture.set(localUri);
        } else {
            // The caller gets the downloader's own future, so its result is the URI the download
            // produced.
            future = _downloadHelper.download(remoteUri, progressListener);

            // Recording the mapping on success lets later fetch() and hasOnDisk() calls for the
            // same remote URI be served from the store. The boolean result of setLocalFileMapping
            // is ignored here.
            Futures.addCallback(future, new FutureCallback<Uri>() {
                @Override
                public void onSuccess(Uri result) {
                    _store.setLocalFileMapping(remoteUri, result);
                }

                // No mapping is recorded on failure. The caller sees the error through the
                // returned future.
                @Override
                public void onFailure(Throwable t) {

                }
            }, MoreExecutors.directExecutor());
        }

        return future;
    }

    @Override
    public void cancel(final Uri uri) {
        // Downloads are keyed by remote URI, so this must be the same URI that was passed to
        // fetch().
        _downloadHelper.cancelDownload(uri);
    }

    /**
     * Maps a remote resource to a local file in the store.
     *
     * @param remoteUri   Remote URI
     * @param localUri    Disk URI
     * @return A future holding the local URI once the mapping has been stored.
     */
    public ListenableFuture<Uri> map(final Uri remoteUri, final Uri localUri) {
        final SettableFuture<Uri> future = SettableFuture.create();

        // Unlike the download path, a false result from the store fails the future.
        if (_store.setLocalFileMapping(remoteUri, localUri)) {
            future.set(localUri);
        } else {
            future.setException(new Throwable("File mapping failed"));
        }
        return future;
    }

    /**
     * Checks for disk-based resource existence.
     *
     * @param uri  Remote URI
     * @return True if the store holds a local copy of the resource.
     */
    public boolean hasOnDisk(final Uri uri) {
        return _store.exists(uri);
    }

    /**
     * Deletes a resource through the file store.
     *
     * @param uri  Remote URI
     * @return Once the actual deletion has completed, a future should be returned.
     */
    public ListenableFuture<Void> delete(final Uri uri) {
        final SettableFuture<Void> future = SettableFuture.create();

        if (_store.delete(uri)) {
            future.set(null);
        } else {
            future.setException(new Throwable("File delete failed"));
        }

        return future;
    }
}
