/*
 * Checks that usage events from searches and from stored rows reach an HTTP server on the loopback
 * address, in batches and with retries. Each test gets a fresh server, whose address reaches the
 * app through two system properties set before the test body runs. The server's handler records
 * every POST as "path body" in _posts, takes its status from the _statuses queue and may sleep
 * _delayMillis. Tests set those fields, trigger reports, poll _posts with Host.waitFor and parse
 * entries back with post(). The store tests build a MedusaEventStore over an in-memory table from
 * medusaTable() and seed it with row().
 */
package co.dornevex.vader.medusa;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import co.dornevex.vader.R;
import co.dornevex.vader.SearchActivity;
import co.dornevex.vader.VaderApp;
import co.dornevex.vader.VaderTestCase;
import co.dornevex.vader.database.helper.DatabaseManager;
import co.dornevex.vader.example.Host;
import co.dornevex.vader.medusa.event.AllApps;
import co.dornevex.vader.medusa.event.AppInstall;
import co.dornevex.vader.medusa.event.AppUninstall;
import co.dornevex.vader.medusa.event.MedusaEvent;
import co.dornevex.vader.medusa.event.SearchCountEvent;
import co.dornevex.vader.medusa.event.SearchKeyword;
import co.dornevex.vader.medusa.store.MedusaEventStore;

import com.google.common.util.concurrent.Uninterruptibles;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Usage events stored and posted to an events server on this machine. */
public class MedusaServiceTest extends VaderTestCase {
    private HttpServer _server;
    /** Every POST received: "path body". */
    private final List<String> _posts = new CopyOnWriteArrayList<>();
    /** Statuses for the next POSTs; 200 once they run out. */
    private final Queue<Integer> _statuses = new ConcurrentLinkedQueue<>();
    /** How long the server waits before it answers a POST. */
    private volatile long _delayMillis;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back after start; a backlog of 0 takes the
        // system default.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Requests other than POST get 200 and touch neither the status queue nor _posts.
            Integer status = 200;
            if (exchange.getRequestMethod().equals("POST")) {
                // poll gives null once the queue is empty, and the answer below turns that into
                // 200, so each queued status applies to exactly the next POST.
                status = _statuses.poll();
                _posts.add(exchange.getRequestURI().getPath() + " " + new String(body, StandardCharsets.UTF_8));
                // The delay comes after recording, so _posts already holds the POST while the
                // client still waits for the answer.
                Uninterruptibles.sleepUninterruptibly(_delayMillis, TimeUnit.MILLISECONDS);
            }
            // Every request gets the same small JSON array, suggestion lookups included, so one
            // handler serves both URLs set below.
            byte[] answer = "[\"\",[]]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status == null ? 200 : status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        _server.start();
        // The port is known only after start; the events endpoint and the suggestion URL both
        // point at this server.
        String local = "http://127.0.0.1:" + _server.getAddress().getPort();
        System.setProperty("vader.medusa.endpoint", local);
        System.setProperty("vader.suggestion.url", local + "/complete?q=");
    }

    @After
    public void stopServer() {
        _server.stop(0);
        // Cleared so the next test does not reach this stopped server's port.
        System.clearProperty("vader.medusa.endpoint");
        System.clearProperty("vader.suggestion.url");
    }

    @Test
    public void everySearchCountArrivesOnceThoughAPostFails() throws Exception {
        Host.installDevice();
        Host.startApp();
        // The path carries the app store's Medusa id, so post() can check that each POST went to
        // this device's events URL.
        String path = "/userEvents/" + VaderApp.getAppStore().getMedusaId();

        // search() returns only once a new POST has arrived, so post(0, ...) reads the one this
        // search caused.
        search("maps");
        JSONObject first = post(0, path);
        JSONArray events = first.getJSONArray("events");
        assertEquals(1, events.length());
        // The count only: the keyword event is disabled and dropped.
        assertEquals("search_count", events.getJSONObject(0).getString("eventName"));
        // Exactly two keys, eventName and eventTs, so no keyword travels with the count.
        assertEquals(2, events.getJSONObject(0).length());
        // The common properties sit in their own object beside the events array, not inside each
        // event.
        JSONObject properties = first.getJSONObject("properties");
        assertEquals(9, properties.getInt("appVersion"));
        assertEquals(Build.VERSION.RELEASE, properties.getString("osVersion"));
        assertTrue(properties.getString("deviceInfo").contains(Build.MODEL));

        search("mail");
        // Only the new count is sent: the first one was removed from the store once the server
        // answered 200.
        assertEquals(1, post(1, path).getJSONArray("events").length());
        // Only the next POST gets 503; later ones fall back to 200.
        _statuses.add(503);
        search("weather");
        // The refused batch was still sent and recorded, so post(2) parses; it just was not
        // accepted.
        post(2, path);
        // Kept in medusa.db: a new process reads it back.
        List<MedusaEvent> kept = new MedusaEventStore(DatabaseManager.getInstance().getMedusaDatabase()).getAll();
        // Only the refused count is left, since the earlier counts were removed after their 200s.
        assertEquals(1, kept.size());
        assertTrue(kept.get(0) instanceof SearchCountEvent);

        search("news");
        JSONArray last = post(3, path).getJSONArray("events");
        // The report after the failure sends the kept event together with the new one in a single
        // POST.
        assertEquals(2, last.length());
        // The kept event goes first with its original timestamp, and later events never carry an
        // earlier one.
        assertEquals(kept.get(0).getEventTime(), last.getJSONObject(0).getLong("eventTs"));
        assertTrue(last.getJSONObject(0).getLong("eventTs") <= last.getJSONObject(1).getLong("eventTs"));
    }

    @Test
    public void batchesOfFiftyStopAtTheFirstFailure() throws Exception {
        SQLiteDatabase database = medusaTable();
        // The rows go in newest first, timestamps 120 down to 1, yet the batches below start from
        // 1, so sending follows timestamp order whatever the insertion order.
        for (int time = 120; time >= 1; time--) {
            row(database, 4, "{\"eventName\":\"search_count\",\"eventTs\":" + time + "}", time);
        }
        MedusaEventStore store = new MedusaEventStore(database);
        MedusaService service = new MedusaService(store, new MedusaClient("guid-1"));
        // The first batch is accepted and the second refused; POSTs after that get 200 again.
        _statuses.add(200);
        _statuses.add(503);
        service.report(new SearchCountEvent());
        // Two POSTs, the accepted batch and the refused one: no further batch is tried after the
        // failure.
        Host.waitFor(() -> _posts.size() == 2);
        service.report(new SearchCountEvent());
        // An empty store shows the last batch was removed after its 200 as well.
        Host.waitFor(() -> _posts.size() == 4 && store.getAll().isEmpty());

        List<String> batches = new ArrayList<>();
        for (int i = 0; i < _posts.size(); i++) {
            JSONArray events = post(i, "/userEvents/guid-1").getJSONArray("events");
            batches.add(events.length() + " from " + events.getJSONObject(0).getLong("eventTs"));
        }
        // The failed second batch ends the first report; the next report sends from it on.
        assertEquals("[50 from 1, 50 from 51, 50 from 51, 22 from 101]", batches.toString());
    }

    @Test
    public void anAnswerAfterMoreThanASecondStillCountsAsSent() {
        MedusaEventStore store = new MedusaEventStore(medusaTable());
        MedusaService service = new MedusaService(store, new MedusaClient("guid-1"));
        // The answer comes 1.5 s after the POST is recorded; the store must still empty, so the
        // service waits that long rather than treating the slow answer as a failure.
        _delayMillis = 1500;
        service.report(new SearchCountEvent());
        Host.waitFor(() -> _posts.size() == 1 && store.getAll().isEmpty());
    }

    @Test
    public void storeReadsEventsBackByTypeCodeAndRemovesUpToTheBoundIncluded() {
        SQLiteDatabase database = medusaTable();
        // The rows go in with timestamps 40, 30 and 20, and getAll below returns them in that
        // insertion order, not by timestamp.
        row(database, 2, "{\"eventName\":\"app_uninstall\",\"eventTs\":40,\"packageName\":\"com.b\",\"appCount\":1}", 40);
        row(database, 0, "{\"eventName\":\"all_apps\",\"eventTs\":30,\"packageNames\":[\"com.a\"],\"appCount\":1}", 30);
        row(database, 3, "{\"eventName\":\"search_keyword\",\"eventTs\":20,\"searchKeyword\":\"maps\"}", 20);
        MedusaEventStore store = new MedusaEventStore(database);
        // Added through the store, with a timestamp later than 30, since it survives the removal
        // below.
        store.add(new AppInstall("com.c", 4));

        // A second store over the same database reads every row, including the one written through
        // add.
        List<MedusaEvent> events = new MedusaEventStore(database).getAll();
        assertEquals(4, events.size());
        assertEquals("com.b", ((AppUninstall) events.get(0)).getPackageName());
        assertEquals("[com.a]", ((AllApps) events.get(1)).getPackageNames().toString());
        assertEquals("maps", ((SearchKeyword) events.get(2)).getSearchKeyword());
        assertEquals(20, events.get(2).getEventTime());
        assertEquals("com.c", ((AppInstall) events.get(3)).getPackageName());

        // Removes the events at 30 and 20, so the bound itself is included.
        store.removeAllBefore(30);
        // The store that did the removal and a fresh one both see the same two events left.
        assertEquals(2, store.getAll().size());
        List<MedusaEvent> left = new MedusaEventStore(database).getAll();
        assertEquals(2, left.size());
        assertEquals(40, left.get(0).getEventTime());
        assertTrue(left.get(1) instanceof AppInstall);
    }

    /**
     * Builds a fresh SearchActivity, types the text and fires the IME search action, then waits
     * for the POST count to grow, so callers can read the new POST by its index.
     */
    private void search(String text) {
        int before = _posts.size();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView field = search.findViewById(R.id.search_field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for any new POST, not a particular one; tests keep POSTs in order by waiting here
        // after each search.
        Host.waitFor(() -> _posts.size() > before);
    }

    /**
     * Returns the JSON body of the POST at index after checking its path; on a mismatch the
     * assertion message shows the whole recorded entry.
     */
    private JSONObject post(int index, String path) throws Exception {
        String post = _posts.get(index);
        assertTrue(post, post.startsWith(path + " "));
        // Skips the path and the single space that the handler put between path and body.
        return new JSONObject(post.substring(path.length() + 1));
    }

    private static SQLiteDatabase medusaTable() {
        // A null path gives an in-memory database, so each call starts empty; the store's own
        // create queries then build its tables.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        for (String query : MedusaEventStore.getCreateQuery()) {
            database.execSQL(query);
        }
        return database;
    }

    /**
     * Writes straight into the medusa table with the columns the store reads, so tests can seed
     * events with chosen timestamps without going through add.
     */
    private static void row(SQLiteDatabase database, int type, String json, long time) {
        ContentValues values = new ContentValues();
        values.put("EVENT", json);
        values.put("TYPE", type);
        values.put("TIMESTAMP", time);
        database.insert("medusa", null, values);
    }
}
