package to.talk.droid.retriever.downloader;

import java.io.IOException;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

import to.talk.droid.retriever.ProgressListener;

/**
 * A {@link Source} implementation which calls the registered
 * {@link ProgressListener} on every read with the total number
 * of bytes transferred so far
 */
public class ProgressSource implements Source {

    protected Source _delegate;
    protected ProgressListener _listener;
    private volatile long _byteCount;

    /**
     * byteCount seeds the total with bytes already on disk, e.g. resuming at 4096 and reading 1024
     * reports 5120.
     */
    public ProgressSource(Source delegate, ProgressListener listener, long byteCount) {
        _delegate = delegate;
        _listener = listener;
        _byteCount = byteCount;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = _delegate.read(sink, byteCount);
        // -1 marks the end of the source and is not a byte count
        if (bytesRead != -1) {
            _byteCount += bytesRead;
        }
        // At end of stream the listener is called once more with the unchanged total.
        _listener.bytesTransferred(_byteCount);
        return bytesRead;
    }

    @Override
    public Timeout timeout() {
        return _delegate.timeout();
    }

    @Override
    public void close() throws IOException {
        _delegate.close();
    }
}
