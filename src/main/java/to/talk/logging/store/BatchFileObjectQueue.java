package to.talk.logging.store;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.QueueFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Use in conjunction with {@link QueueFile} if batch retrieval of entries from the queue is desired.
 */
public class BatchFileObjectQueue<T> {

    private final FileObjectQueue.Converter<T> _converter;
    private final QueueFile _queueFile;
    /**
     * One buffer is reused for every add, so two threads must not add at once. FileStore
     * serialises its callers.
     */
    private final ByteArrayOutputStream _outputStream;
    /**
     * The bytes that the entries take in the queue file: its 16-byte header, and each entry's
     * 4-byte length header and data. Counted when the file is opened and kept by add and remove,
     * since the size policies ask for it on every logged event.
     */
    private long _usedBytes = 16;

    public BatchFileObjectQueue(File file, FileObjectQueue.Converter<T> converter) throws IOException {
        _converter = converter;
        _queueFile = new QueueFile(file);
        _outputStream = new ByteArrayOutputStream();
        _queueFile.forEach(new QueueFile.ElementReader() {
            @Override
            public void read(InputStream in, int l) {
                _usedBytes += 4 + l;
            }
        });
    }

    /**
     * Counts entries, not bytes.
     */
    public int size() {
        return _queueFile.size();
    }

    /**
     * The bytes that the entries take in the queue file. The file's own length only grows until
     * the queue is empty.
     */
    public long usedBytes() {
        return _usedBytes;
    }

    public void add(T t) throws FifoException {
        try {
            // The reset stops the new entry from carrying bytes from the previous one.
            _outputStream.reset();
            _converter.toStream(t, _outputStream);
            // Only the bytes written for this entry are copied into the queue file.
            _queueFile.add(_outputStream.toByteArray(), 0, _outputStream.size());
            _usedBytes += 4 + _outputStream.size();
        } catch (IOException e) {
            throw new FifoException("Failed while adding entry", e);
        }
    }

    public T peek() throws FifoException {
        try {
            byte[] bytes = _queueFile.peek();
            // An empty queue yields null rather than an exception.
            return bytes == null ? null : _converter.from(bytes);
        } catch (IOException e) {
            throw new FifoException("Failed to peek.", e);
        }
    }

    public void remove() throws FifoException {
        try {
            final int[] length = new int[1];
            _queueFile.peek(new QueueFile.ElementReader() {
                @Override
                public void read(InputStream in, int l) {
                    length[0] = l;
                }
            });
            _queueFile.remove();
            _usedBytes -= 4 + length[0];
        } catch (IOException e) {
            throw new FifoException("Failed to remove.", e);
        }
    }

    /**
     * Get an ordered list of elements that can be retrieved.
     *
     * @param count The required number of elements. The returned list might contain fewer elements.
     * @return the elements read from the head of the queue
     * @throws FifoException if the queue file cannot be read
     */
    public List<T> peekMultiple(final int count) throws FifoException {
        final List<T> list = new ArrayList<>();
        try {
            // forEach walks every element from the head, so the whole file is traversed even after
            // count is reached. Later elements are just skipped, and order matches queue order.
            _queueFile.forEach(new QueueFile.ElementReader() {
                @Override
                public void read(InputStream in, int l) throws IOException {
                    // With count zero or negative the list stays empty.
                    if (list.size() < count) {
                        byte[] b = new byte[l];
                        in.read(b);
                        list.add(_converter.from(b));
                    }

                }
            });
        } catch (IOException e) {
            throw new FifoException("Failed to peek.", e);
        }
        return list;
    }
}
