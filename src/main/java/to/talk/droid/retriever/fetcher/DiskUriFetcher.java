package to.talk.droid.retriever.fetcher;

import android.net.Uri;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import to.talk.droid.retriever.ProgressListener;

/**
 * A UriFetcher implementation for resolving URI's that point to files on disk.
 *
 * @see UriFetcher
 */
public class DiskUriFetcher implements UriFetcher {

    /**
     * Attempts to resolve a disk URI associated with a resource.
     */
    @Override
    public ListenableFuture<Uri> fetch(@NotNull final Uri uri, final ProgressListener progressListener) {
        // The future is completed before it is returned, so listeners added by the caller run
        // immediately on the caller's thread.
        final SettableFuture<Uri> future = SettableFuture.create();

        // Only the path part of the URI is used and the scheme is ignored.
        final File file = new File(uri.getPath());
        if (file.exists()) {
            future.set(uri);
        } else {
            future.setException(new Throwable("File not found"));
        }

        return future;
    }

    /**
     * fetch() finishes before it returns, so there is never an ongoing fetch to stop.
     */
    @Override
    public void cancel(final Uri uri) {
        // No-op.
    }

    /**
     * Moves the resource specified at one location to the other.
     *
     * @param newUri            New URI
     * @param resourceLocation  Disk-Based URI pointing to resource
     */
    public ListenableFuture<Uri> map(final Uri newUri, final Uri resourceLocation) {
        final SettableFuture<Uri> future = SettableFuture.create();

        final File renamingFile = new File(resourceLocation.getPath());
        final File newFile = new File(newUri.getPath());
        // renameTo reports failure only as false, so every cause ends up as one generic exception.
        // On success the future holds the new URI.
        final boolean renameSuccessful = renamingFile.renameTo(newFile);
        if (renameSuccessful) {
            future.set(newUri);
        } else {
            future.setException(new Throwable("File renaming failed"));
        }

        return future;
    }

    /**
     * Checks for disk-based resource existence.
     *
     * @param uri  Disk URI
     * @return True if a resource can be found on disk at the specified location.
     */
    public boolean hasOnDisk(final Uri uri) {
        return new File(uri.getPath()).exists();
    }

    /**
     * Deletes a resource from disk.
     *
     * @param uri  Disk URI
     * @return Once the deletion has completed, a void future should be returned.
     */
    public ListenableFuture<Void> delete(final Uri uri) {
        final SettableFuture<Void> future = SettableFuture.create();

        final File file = new File(uri.getPath());
        // Existence is checked first so a missing file and a failed delete produce different
        // exception messages.
        if (file.exists()) {
            final boolean isDeleted = file.delete();
            if (isDeleted) {
                future.set(null);
            } else {
                future.setException(new Throwable("Could not delete file"));
            }
        } else {
            future.setException(new Throwable("File does not exist"));
        }

        return future;
    }
}
