package to.talk.droid.retriever.fetcher;

import android.net.Uri;

import com.google.common.util.concurrent.ListenableFuture;

import org.jetbrains.annotations.Nullable;

import to.talk.droid.retriever.ProgressListener;

/**
 * UriFetcher is responsible for resolving resources to local disk URI's.
 *
 * @see DiskUriFetcher
 * @see NetworkUriFetcher
 */
public interface UriFetcher {

    /**
     * Attempts to resolve a disk URI associated with a resource, or begin fetching it.
     *
     * @return A future that contains a disk-based URI pointing to the resource,
     *         or an exception if the resource could not be fetched.
     */
    public ListenableFuture<Uri> fetch(final Uri uri, @Nullable final ProgressListener progressListener);

    /**
     * Stops fetching the file associated with a resource.
     *
     * @param remoteUri  Resource URI
     */
    public void cancel(final Uri remoteUri);

    /**
     * Associates a resource with another location.
     *
     * @param remoteUri Resource URI
     * @param localUri  Disk URI
     * @return A future that completes once the mapping has been done.
     */
    public ListenableFuture<Uri> map(final Uri remoteUri, final Uri localUri);

    /**
     * Checks for disk-based resource existence.
     *
     * @param uri Resource URI
     * @return True if a resource can be found on disk.
     */
    public boolean hasOnDisk(final Uri uri);

    /**
     * Deletes a resource.
     *
     * @param uri Resource URI
     * @return Once the actual deletion has completed, a future should be returned.
     */
    public ListenableFuture<Void> delete(final Uri uri);
}
