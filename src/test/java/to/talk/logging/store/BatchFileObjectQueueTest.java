/*
 * Checks, as plain JUnit tests, BatchFileObjectQueue's peekMultiple and FileStore's removeLogs on
 * files in a temporary folder. Both store strings as UTF-8 through the shared TEXT converter.
 */
package to.talk.logging.store;

import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BatchFileObjectQueueTest {

    /**
     * Writes the string's UTF-8 bytes with no length or separator, and decodes whatever bytes it
     * is handed back as one entry.
     */
    private static final FileObjectQueue.Converter<String> TEXT = new FileObjectQueue.Converter<String>() {
        @Override
        public String from(byte[] bytes) {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public void toStream(String text, OutputStream out) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    };

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void peekMultipleReadsUpToCountFromTheHead() throws Exception {
        BatchFileObjectQueue<String> queue = new BatchFileObjectQueue<>(new File(_folder.getRoot(), "queue"), TEXT);
        // Peeking an empty queue gives null.
        assertNull(queue.peek());
        // A short entry after a long one holds only its own bytes.
        for (String entry : Arrays.asList("a long first entry", "b", "third")) {
            queue.add(entry);
        }

        // Returns up to count entries starting at the head, without removing them; the next call
        // still sees all three.
        assertEquals(Arrays.asList("a long first entry", "b"), queue.peekMultiple(2));
        assertEquals(Arrays.asList("a long first entry", "b", "third"), queue.peekMultiple(10));
        // A count of zero gives an empty list.
        assertEquals(Collections.emptyList(), queue.peekMultiple(0));
        // Removing the head moves peek and peekMultiple on to "b".
        queue.remove();
        assertEquals("b", queue.peek());
        assertEquals(Arrays.asList("b", "third"), queue.peekMultiple(10));
        // The peeks removed nothing, so two entries remain after the single remove.
        assertEquals(2, queue.size());
    }

    @Test
    public void fileStoreRemovesAtMostWhatItHolds() throws Exception {
        File file = new File(_folder.getRoot(), "store");
        FileStore<String> store = new FileStore<>(file, TEXT);
        store.append("one");
        store.append("two");
        store.append("three");

        // Removes from the oldest end.
        store.removeLogs(1);
        assertEquals(Arrays.asList("two", "three"), store.readLogs());
        // A rollover's estimate may ask for more than there is.
        store.removeLogs(100);
        // Asking to remove more entries than are held empties the store without failing.
        assertEquals(Collections.emptyList(), store.readLogs());
        store.append("four");
        // A new FileStore on the same file reads the entry appended after the store was emptied,
        // so the store stays usable and what it writes persists.
        assertEquals(Arrays.asList("four"), new FileStore<>(file, TEXT).readLogs());
    }
}
