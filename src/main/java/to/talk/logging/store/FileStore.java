package to.talk.logging.store;

import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Uses the Tape library to save logs.
 */
public class FileStore<Log> implements ILogStore<Log> {

    private File _activeFile;
    private BatchFileObjectQueue<Log> _queue;

    private static final String LOGTAG = FileStore.class.getName();
    public static final int BATCH_SIZE = 4096;

    /**
     * A failure to open or create the queue file is rethrown as an unchecked exception.
     */
    public FileStore(File f, FileObjectQueue.Converter<Log> converter) throws RuntimeException {
        _activeFile = f;
        try {
            _queue = new BatchFileObjectQueue<>(_activeFile, converter);
        } catch (IOException e) {
            throw new RuntimeException("Cannot create FileStore", e);
        }
    }

    /**
     * This is synchronised with readLogs and removeLogs, so the queue file is never touched by two
     * threads at once.
     */
    public synchronized void append(Log log) {
        try {
            _queue.add(log);
        } catch (FifoException e) {
            android.util.Log.w(LOGTAG, "Cannot append log " + log.toString());
        }
    }

    /**
     * @return A list of logs that are contiguous in time order.
     */
    public synchronized List<Log> readLogs() {
        // Returns null, not an empty list, when reading fails, so callers must check for null.
        List<Log> logs = null;
        try {
            logs = _queue.peekMultiple(BATCH_SIZE);
        } catch (FifoException e) {
            android.util.Log.w(LOGTAG, "Cannot read logs. Reason : " + e.getMessage());
        }
        return logs;
    }

    public synchronized void removeLogs(int maxNumber) {
        // The loop stops early once the queue is empty. A zero or negative count removes nothing,
        // and a failed remove is logged before the loop moves on.
        for (int i = 0; i < maxNumber && _queue.size() != 0; i++) {
            try {
                _queue.remove();
            } catch (FifoException e) {
                android.util.Log.w(LOGTAG, "Cannot remove logs " + e.getMessage());
            }
        }
    }

    @Override
    public synchronized long getStoreSize() {
        // This is the bytes that the entries take in the queue file, which the size-based
        // policies compare with their limits.
        return _queue.usedBytes();
    }
}
