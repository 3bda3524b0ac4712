/*
 * Exercises Retriever, which turns a Uri into converted data through an in-memory cache, files in
 * a saved directory and HTTP downloads from a loopback server. Each test gets a fresh server, a
 * saved folder under a TemporaryFolder and a Retriever with a 5-second download timeout. The
 * converter reads the local file the retriever hands it and counts its calls in _conversions, so
 * tests can tell a cache hit from a new conversion. serve() records each request with its Range
 * header and varies its answer by path. Futures are awaited through done() and failure(), which
 * cap every wait at ten seconds.
 */
package to.talk.droid.retriever;

import android.app.Application;
import android.net.Uri;

import co.dornevex.vader.example.Host;

import com.google.common.util.concurrent.ListenableFuture;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import to.talk.droid.retriever.cache.RetrieverCacheData;
import to.talk.droid.retriever.exception.ConversionFailureException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrieverTest {

    /** What the converter makes: the text of the file it was given. */
    static class Text implements RetrieverCacheData {
        /**
         * Keeps the uri it was converted from, so tests can see which local file the retriever
         * used.
         */
        final Uri _uri;
        final String _text;

        Text(Uri uri, String text) {
            _uri = uri;
            _text = text;
        }

        @Override
        public int getSize() {
            // Reports the text length as the cache size.
            return _text.length();
        }
    }

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Counts converter calls, each one a conversion that did not hit the cache.
     */
    private final AtomicInteger _conversions = new AtomicInteger();
    /** Requests the server got: path and Range header. */
    private final List<String> _requests = new CopyOnWriteArrayList<>();
    /**
     * Holds /slow answers until counted down; tearDown releases it.
     */
    private final CountDownLatch _release = new CountDownLatch(1);
    /**
     * 30000 characters of digits and spaces, so also 30000 UTF-8 bytes, which serve() relies on
     * when it slices by offset.
     */
    private final String _body = body(30000);
    /** The status of /report answers to a Range: 206 with the rest, else the status with no regard to it. */
    private volatile int _status = 206;
    private HttpServer _server;
    private File _savedDir;
    private Retriever<Text> _retriever;

    /** Converts a file to its text; an empty file gives null. */
    private final RetrieverConverter<Text> _converter = new RetrieverConverter<Text>() {
        @Override
        public Text convert(Uri uri) {
            _conversions.incrementAndGet();
            // The uri is a file uri, in the saved directory or the test folder, as the Text._uri
            // checks show.
            String text = read(new File(uri.getPath()));
            // A null result is turned into a ConversionFailureException by the retriever, as the
            // empty-file test checks.
            return text.isEmpty() ? null : new Text(uri, text);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Loopback with port 0: a free port is picked for each test and read back in url().
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", this::serve);
        _server.start();
        _savedDir = _folder.newFolder("saved");
        Application app = RuntimeEnvironment.getApplication();
        _retriever = new Retriever.Builder<>(app, _converter).setSavedDirectory(_savedDir)
                .setDownloadTimeout(5000).build();
    }

    @After
    public void tearDown() {
        // Counted down before stop, so a /slow handler still waiting returns instead of holding a
        // server thread.
        _release.countDown();
        _server.stop(0);
    }

    /**
     * /files/pic.png: the whole body. /report?id=1: a Content-Disposition name; the first answer
     * breaks off after 20000 bytes, a request with a Range gets the rest. /slow: waits.
     * /files/plain.txt: a Content-Disposition with no name.
     */
    private void serve(HttpExchange exchange) throws IOException {
        // Null when the request carries no Range header.
        String range = exchange.getRequestHeaders().getFirst("Range");
        // toString keeps the query, so /report?id=1 and /report?id=2 both match the /report prefix
        // below.
        String path = exchange.getRequestURI().toString();
        _requests.add(path + " " + range);
        byte[] bytes = _body.getBytes(StandardCharsets.UTF_8);
        if (path.equals("/slow")) {
            await(_release);
        } else if (path.startsWith("/report")) {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
            // Keeps only the digits: "bytes=0-" gives 0 and "bytes=20000-" gives 20000.
            int offset = Integer.parseInt(range.replaceAll("\\D", ""));
            // A first request is promised all 30000 bytes but gets 20000 before the close, so the
            // client sees the body end early and keeps its .part file.
            if (offset == 0) {
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes, 0, 20000);
                exchange.getResponseBody().flush();
                // The connection closes short of the length sent.
                exchange.close();
                return;
            }
            // With 500 or 200 the Range is ignored: 500 sends an error text, and 200 sends the
            // whole body again from byte 0.
            if (_status != 206) {
                byte[] answer = _status == 200 ? bytes : "Server error".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(_status, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
                return;
            }
            // 206 with the bytes from the offset to the end: 10000 of them when 20000 were kept.
            exchange.sendResponseHeaders(206, bytes.length - offset);
            exchange.getResponseBody().write(bytes, offset, bytes.length - offset);
        } else {
            if (path.equals("/files/plain.txt")) {
                // A bare attachment with no filename, so the name has to come from the path.
                exchange.getResponseHeaders().add("Content-Disposition", "attachment");
            }
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /**
     * Builds an http Uri to this test's server from the loopback address and the port picked at
     * start.
     */
    private Uri url(String path) {
        return Uri.parse("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + _server.getAddress().getPort() + path);
    }

    @Test
    public void downloadsIntoTheSavedDirectoryAndKeepsTheMapping() throws Exception {
        Uri remote = url("/files/pic.png");
        List<Long> progress = new CopyOnWriteArrayList<>();

        // Progress values are collected as they arrive; the last one equals the body length.
        Text text = done(_retriever.get(remote, progress::add));
        assertEquals(_body, text._text);
        assertEquals(Uri.fromFile(new File(_savedDir, "pic.png")), text._uri);
        // One request only, and even a fresh download sends a Range from byte 0.
        assertEquals(Arrays.asList("/files/pic.png bytes=0-"), _requests);
        // The .part file was renamed.
        assertEquals(Arrays.asList("pic.png"), Arrays.asList(_savedDir.list()));
        assertTrue(done(_retriever.hasOnDisk(remote)));
        // Waited for rather than asserted at once, leaving room for the final progress report to
        // come after the result.
        Host.waitFor(() -> progress.contains((long) _body.length()));
        assertFalse(_retriever.isDownloading(remote));

        // Cached under the uri asked for; then, with the cache cleared, found through the mapping.
        assertSame(text, done(_retriever.get(remote, null)));
        assertEquals(1, _conversions.get());
        _retriever.clearCache();
        // A new conversion of the saved file, yet no second request: the mapping from uri to file
        // found pic.png on disk.
        assertEquals(_body, done(_retriever.get(remote, null))._text);
        assertEquals(1, _requests.size());

        // delete completes with the uri it removed and drops the file, the mapping and the cached
        // entry.
        assertEquals(remote, done(_retriever.delete(remote)));
        assertFalse(new File(_savedDir, "pic.png").exists());
        assertFalse(done(_retriever.hasOnDisk(remote)));
        assertFalse(_retriever.has(remote));
    }

    @Test
    public void brokenDownloadResumesWithARangeUnderTheContentDispositionName() throws Exception {
        Uri remote = url("/report?id=1");
        // The first answer breaks off at 20000 bytes, which fails the future.
        failure(_retriever.get(remote, null));
        File part = new File(_savedDir, "report.txt.part");
        // Saved under the Content-Disposition name with a .part suffix, not under the path.
        assertEquals(Arrays.asList("report.txt.part"), Arrays.asList(_savedDir.list()));
        // The resume asks for bytes from exactly this kept length.
        long kept = part.length();
        assertTrue(kept > 0);

        assertEquals(_body, done(_retriever.get(remote, null))._text);
        assertEquals(Arrays.asList("/report?id=1 bytes=0-", "/report?id=1 bytes=" + kept + "-"), _requests);
        // The .part suffix is dropped once the file is complete.
        assertEquals(Arrays.asList("report.txt"), Arrays.asList(_savedDir.list()));
    }

    @Test
    public void aResumeAnsweredWithAnErrorOrTheWholeBodyKeepsTheFileWhole() throws Exception {
        Uri remote = url("/report?id=2");
        failure(_retriever.get(remote, null));
        File part = new File(_savedDir, "report.txt.part");
        long kept = part.length();
        _status = 500;
        // A 500 to the resume fails again and leaves the partial file at its length, with no error
        // text appended.
        failure(_retriever.get(remote, null));
        assertEquals(kept, part.length());

        _status = 200;
        // A 200 to the resume sends the whole body from the start; the result still equals the
        // body, so those bytes replaced the kept part instead of being appended to it.
        assertEquals(_body, done(_retriever.get(remote, null))._text);
        assertEquals(Arrays.asList("report.txt"), Arrays.asList(_savedDir.list()));
    }

    @Test
    public void aContentDispositionWithoutAQuotedNameSavesUnderThePathName() throws Exception {
        // The bare attachment header gives no name, so the file takes the last path segment.
        Text text = done(_retriever.get(url("/files/plain.txt"), null));
        assertEquals(Uri.fromFile(new File(_savedDir, "plain.txt")), text._uri);
    }

    @Test
    public void fileResultsAreCachedAndANullConversionFails() throws Exception {
        File file = _folder.newFile("a.txt");
        Files.write(file.toPath(), "some text".getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(file);

        Text text = done(_retriever.get(uri, null));
        assertEquals("some text", text._text);
        // The same object and one conversion: file results are cached too.
        assertSame(text, done(_retriever.get(uri, null)));
        assertEquals(1, _conversions.get());

        Uri empty = Uri.fromFile(_folder.newFile("empty.txt"));
        // The empty file converts to null, which fails the future and caches nothing.
        assertTrue(failure(_retriever.get(empty, null)) instanceof ConversionFailureException);
        assertFalse(_retriever.has(empty));
        // A missing local file fails with the message "File not found".
        assertEquals("File not found", failure(_retriever.get(Uri.fromFile(new File(_savedDir, "none")), null)).getMessage());

        // A task that throws surfaces on the thread running it, here the caller's.
        Retriever<Text> direct = new Retriever.Builder<>(RuntimeEnvironment.getApplication(), _converter)
                .setSavedDirectory(_savedDir).setExecutor(Runnable::run).build();
        // A mailto uri is neither a local file nor an http url.
        assertThrows(NullPointerException.class, () -> direct.get(Uri.parse("mailto:nobody"), null));
    }

    @Test
    public void deletingAFileUriDropsItsCachedContent() throws Exception {
        File file = _folder.newFile("b.txt");
        Files.write(file.toPath(), "some text".getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(file);
        done(_retriever.get(uri, null));
        // Deleting a file uri removes the file itself, so a later get finds nothing.
        assertEquals(uri, done(_retriever.delete(uri)));
        assertFalse(_retriever.has(uri));
        assertEquals("File not found", failure(_retriever.get(uri, null)).getMessage());
    }

    @Test
    public void mappedAndHashNamedFilesServeRemoteUrisAndCancelStopsADownload() throws Exception {
        File local = _folder.newFile("local.png");
        Files.write(local.toPath(), "local".getBytes(StandardCharsets.UTF_8));
        Uri remote = url("/mapped.png");
        // map completes with the remote uri and ties it to the local file, so get needs no
        // download.
        assertEquals(remote, done(_retriever.map(remote, Uri.fromFile(local))));
        assertTrue(done(_retriever.hasOnDisk(remote)));
        assertEquals("local", done(_retriever.get(remote, null))._text);
        // Mapping to a file that does not exist fails.
        failure(_retriever.map(url("/other.png"), Uri.fromFile(new File(_savedDir, "none"))));

        // Without a mapping, a file named by the url's SHA-1 digest is the stored copy.
        Uri hashed = Uri.parse("http://localhost/t10.png");
        File named = new File(_savedDir, "d7034879141f86e0625c599955c0ef90bce32bcf");
        Files.write(named.toPath(), "hashed".getBytes(StandardCharsets.UTF_8));
        assertEquals("hashed", done(_retriever.get(hashed, null))._text);
        // Found on disk under that name, with no request made.
        assertTrue(_requests.isEmpty());

        Uri slow = url("/slow");
        // /slow holds its answer on _release, so the download stays in progress until it is
        // cancelled.
        ListenableFuture<Text> future = _retriever.get(slow, null);
        Host.waitFor(() -> _retriever.isDownloading(slow));
        _retriever.cancel(slow);
        // cancel fails the future with a CancellationException and clears the downloading state.
        assertTrue(failure(future) instanceof CancellationException);
        assertFalse(_retriever.isDownloading(slow));
    }

    /**
     * Waits at most ten seconds; a timeout throws and fails the test.
     */
    private static <V> V done(ListenableFuture<V> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * Returns the cause carried by the ExecutionException; if get returns normally, the test
     * fails.
     */
    private static Throwable failure(ListenableFuture<?> future) throws Exception {
        try {
            future.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return e.getCause();
        }
        fail("no failure");
        return null;
    }

    /**
     * Waits up to ten seconds and restores the interrupt flag if interrupted, so a handler thread
     * is never blocked for good.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Wraps IOException in an unchecked exception so it can be called from convert.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Appends counting numbers and spaces, "0 1 2 3 ...", until long enough, then cuts to exactly
     * length characters. Digits and spaces only, so one byte per character.
     */
    private static String body(int length) {
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; out.length() < length; i++) {
            out.append(i).append(' ');
        }
        return out.substring(0, length);
    }
}
