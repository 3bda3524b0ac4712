/*
 * Downloads remote URIs with OkHttp into the store's save directory, resuming from a partial file
 * recorded in FileStore and reporting progress to listeners through the given executor. download
 * either joins the in-flight entry for a URI, sharing its future, or sends a request whose Range
 * starts at the recorded temp file's length and stores a DownloadRequest holding the future, the
 * call and the listener set in _requestMap. The response callback streams the body through
 * ProgressSource into the temp file, then renames it to an unused final name and completes the
 * future with that file's Uri. Failures and cancellation remove the map entry; a successful
 * download leaves it, so a later download for that URI returns the same completed future.
 */
package to.talk.droid.retriever.downloader;

import android.net.Uri;
import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import to.talk.droid.retriever.ProgressListener;
import to.talk.droid.retriever.disk.FileStore;

public class DownloadHelper {

    private static final String TAG = DownloadHelper.class.getSimpleName();
    /**
     * Added after the final extension of temp files, e.g. a.pdf becomes a.pdf.part.
     */
    private static final String PART = ".part";

    private final Executor _executor;
    private final OkHttpClient _client;
    private final Map<Uri, DownloadRequest> _requestMap;
    private FileStore _fileStore;

    /**
     * The same timeout applies to connecting and to each read, so a stalled transfer fails rather
     * than hanging.
     */
    public DownloadHelper(@NotNull Executor executor, long downloadTimeoutMillis, @NotNull FileStore fileStore) {
        _executor = executor;

        _client = new OkHttpClient();
        _client.setConnectTimeout(downloadTimeoutMillis, TimeUnit.MILLISECONDS);
        _client.setReadTimeout(downloadTimeoutMillis, TimeUnit.MILLISECONDS);

        // Synchronized because callbacks and progress listeners read and remove entries on OkHttp
        // threads while download holds only this object's lock.
        _requestMap = Collections.synchronizedMap(new HashMap<Uri, DownloadRequest>());
        _fileStore = fileStore;
    }

    /**
     * Synchronized on this object so two callers asking for the same URI cannot both create a
     * request.
     */
    public synchronized ListenableFuture<Uri> download(@NotNull final Uri uri, @Nullable ProgressListener listener) {
        SettableFuture<Uri> responseFuture;
        DownloadRequest existing = _requestMap.get(uri);
        if (existing != null) {
            // Joins the existing download, whether still running or already completed, instead of
            // starting another.
            responseFuture = existing._responseFuture;
        } else {
            responseFuture = SettableFuture.<Uri>create();

            // The resume offset is the temp file's current length; e.g. a 4096-byte part file
            // gives Range bytes=4096-, and a missing file has length 0.
            long offset = 0;
            String tempFilePath = _fileStore.getTempFilepath(uri);
            if (!Strings.isNullOrEmpty(tempFilePath)) {
                File localFile = new File(tempFilePath);
                offset = localFile.length();
            }
            Request request = createDownloadRequest(uri, offset);
            Call call = _client.newCall(request);
            final DownloadRequest downloadRequest = new DownloadRequest(responseFuture, call);
            // Stored before enqueue so the callback, which may run at once on another thread,
            // finds the entry for progress and cleanup.
            _requestMap.put(uri, downloadRequest);
            call.enqueue(getResponseCallback(uri, responseFuture, _fileStore));
        }

        // Read again because a fast failure or a cancelDownload may already have removed the
        // entry, in which case the listener is not registered.
        DownloadRequest downloadRequest = _requestMap.get(uri);
        if (listener != null && downloadRequest != null) {
            downloadRequest._progressListeners.add(listener);
        }
        return responseFuture;
    }

    private Callback getResponseCallback(final Uri uri, final SettableFuture<Uri> future, final FileStore store) {
        return new Callback() {

            // Every temp and final file is created in the store's save directory.
            private File saveDir = store.getSaveDir();
            private File tempFile;

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status is thrown into the catch below, so it takes the same
                    // cleanup path as any other error.
                    if (!response.isSuccessful()) throw new IOException("Download failed with status " + response.code());
                    // Use the contentDisposition header value to fetch the filename, if it exists.
                    // Else parse the last part of the path
                    String contentDisposition = response.header("Content-Disposition");
                    long bytesRead = 0;
                    String tempFilePath = store.getTempFilepath(uri);

                    Sink sink;
                    // A 206 answer starts at the offset requested in the Range header and is
                    // appended; bytesRead starts at the file length so progress reports totals.
                    // Any other answer is the whole body and replaces the partial file.
                    if (!Strings.isNullOrEmpty(tempFilePath) && new File(tempFilePath).exists()) {
                        this.tempFile = new File(tempFilePath);
                        bytesRead = response.code() == HttpURLConnection.HTTP_PARTIAL ? this.tempFile.length() : 0;
                        Log.d(TAG, "Temp file exists at: " + tempFilePath + " of length: " + bytesRead + "bytes");
                        sink = response.code() == HttpURLConnection.HTTP_PARTIAL ? Okio.appendingSink(this.tempFile) : Okio.sink(this.tempFile);
                    } else {
                        Log.d(TAG, "Temp file doesn't exist, creating it");
                        // A new temp name is built from the server's file name, with .part
                        // appended after its extension, and recorded so a later download can
                        // resume from it.
                        this.tempFile = getFile(saveDir, contentDisposition, PART);
                        store.setTempFileMapping(uri, this.tempFile.getAbsolutePath());
                        sink = Okio.sink(this.tempFile);
                    }

                    // The sink and source are closed in finally so file handles are released even
                    // when writeAll throws part way.
                    BufferedSink bufferedSink = Okio.buffer(sink);

                    Source source = new ProgressSource(response.body().source(), getProgressListener(uri), bytesRead);
                    try {
                        bufferedSink.writeAll(source);
                    } finally {
                        bufferedSink.close();
                        source.close();
                    }

                    // The final name is chosen only after the transfer finishes, so it avoids any
                    // file created meanwhile, and it has no extra extension.
                    File savedFile = getFile(saveDir, contentDisposition, "");
                    Log.d(TAG, "Download finished. Renaming " + this.tempFile.getPath() + " to " + savedFile.getPath());
                    // Rename the temp file to the final saved file
                    boolean renamed = this.tempFile.renameTo(savedFile);
                    if (renamed) future.set(Uri.fromFile(savedFile));
                    else {
                        // The entry is removed before failing the future, so a retry after the
                        // failure starts a new request.
                        cleanup();
                        future.setException(new Throwable("Failed to rename file"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to download due to " + e);
                    cleanup();
                    future.setException(e);
                }
            }

            // For a name with a dot the extra extension goes after the real one, and a clash adds
            // a numbered suffix before the extension; e.g. a.pdf.part, then a(1).pdf.part, then
            // a(2).pdf.part.
            private File getFile(File saveDir, String contentDisposition, String extraExtension) {
                String fileName = getFileName(contentDisposition);
                String suffix = "";
                String extension = "";
                if (fileName.contains(".")) {
                    extension = fileName.substring(fileName.lastIndexOf(".")) + extraExtension;
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                File savedFile = new File(saveDir, fileName + suffix + extension);
                int suffixNumber = 1; // Start from 1 to avoid clash with the actual name
                while (savedFile.exists()) {
                    suffix = "(" + suffixNumber++ + ")";
                    savedFile = new File(saveDir, fileName + suffix + extension);
                }
                return savedFile;
            }

            private String getFileName(String contentDisposition) {
                String fileName;
                // Needs two distinct double quotes; a single quote makes indexOf equal
                // lastIndexOf, so the path is used instead.
                if (!Strings.isNullOrEmpty(contentDisposition) && contentDisposition.indexOf("\"") < contentDisposition.lastIndexOf("\"")) {
                    // Takes the text between the first and last double quote, e.g.
                    // filename="a.pdf" gives a.pdf.
                    fileName = contentDisposition.substring(contentDisposition.indexOf("\"") + 1, contentDisposition.lastIndexOf("\""));
                } else {
                    // Without a quoted name, the last path segment is used, e.g. /files/a.pdf gives
                    // a.pdf.
                    String fileUrl = uri.getPath();
                    fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                }
                // Keep only the last path component so the file stays inside the save directory
                int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
                fileName = fileName.substring(separator + 1);
                return fileName;
            }

            // Called by OkHttp on network errors and also when the call is cancelled.
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "on failure invoked");
                cleanup();
                future.setException(e);
            }

            // Removes the entry only if it still holds this callback's future, so a newer request
            // for the same URI, started after a cancel, is left alone.
            private void cleanup() {
                synchronized (_requestMap) {
                    DownloadRequest request = _requestMap.get(uri);
                    if (request != null && request._responseFuture == future) _requestMap.remove(uri);
                }
            }
        };
    }

    /**
     * Fans each progress count out to every listener registered for the URI, looked up when each
     * count arrives, so listeners added mid-download still receive later counts.
     */
    private ProgressListener getProgressListener(final Uri uri) {
        return new ProgressListener() {
            @Override
            public void bytesTransferred(final long num) {
                DownloadRequest request = _requestMap.get(uri);
                if (request != null) {
                    // The set is copied to an array first, so listeners can be added or removed
                    // while the loop runs; each call is its own executor task.
                    for (final ProgressListener listener : request._progressListeners.toArray(new ProgressListener[0])) {
                        _executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // WARN: This execution time should be kept low
                                listener.bytesTransferred(num);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * The entry is removed first, so a following download call starts a fresh request, and the
     * callback's cleanup then finds nothing to remove. A finished future is not cancelled, but its
     * entry is still removed.
     */
    public void cancelDownload(Uri uri) {
        DownloadRequest downloadRequest = _requestMap.remove(uri);
        if (downloadRequest != null && !downloadRequest._responseFuture.isDone()) {
            downloadRequest._responseFuture.cancel(true);
            downloadRequest._call.cancel();
        }
    }

    /**
     * False when no entry exists, including after a failure or cancellation removed it.
     */
    public boolean isDownloading(Uri uri) {
        DownloadRequest request = _requestMap.get(uri);
        if (request != null) {
            ListenableFuture<Uri> future = request._responseFuture;
            return !(future.isDone() || future.isCancelled());
        }
        return false;
    }

    /**
     * Reads the size of the temp file on disk from the given store, so the count does not include
     * bytes still buffered in the sink.
     */
    public long getBytesTransferred(Uri uri, FileStore fileStore) {
        String tempPath = fileStore.getTempFilepath(uri);
        long count = 0;
        if (!Strings.isNullOrEmpty(tempPath)) {
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                count = tempFile.length();
            }
        }
        return count;
    }

    /**
     * Returns false when the URI has no entry, the set is empty, or the listener was not
     * registered.
     */
    public boolean removeProgressListener(Uri uri, ProgressListener listener) {
        DownloadRequest request = _requestMap.get(uri);
        if (request != null) {
            Set<ProgressListener> listeners = request._progressListeners;
            if (listeners != null && !listeners.isEmpty()) {
                return request._progressListeners.remove(listener);
            }
        } else {
            Log.d(TAG, "No entry for uri: " + uri + " in the request map");
        }
        return false;
    }

    /**
     * The Range header is sent even at offset 0, as bytes=0-; the response callback tells a
     * resumed body from a full one by the 206 status.
     */
    private Request createDownloadRequest(Uri uri, long offset) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri.toString());

        Map<String, String> headers = new HashMap<>(1);
        headers.put("Range", "bytes=" + offset + "-");

        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        return requestBuilder.build();
    }

    /**
     * One in-flight or completed download: the future shared by every caller, the call used to
     * cancel it, and the listeners to notify.
     */
    class DownloadRequest {
        final SettableFuture<Uri> _responseFuture;
        final Call _call;
        final Set<ProgressListener> _progressListeners;

        DownloadRequest(@NotNull SettableFuture<Uri> future, Call call) {
            _responseFuture = future;
            _call = call;
            _progressListeners = Collections.synchronizedSet(new HashSet<ProgressListener>());
        }
    }
}
