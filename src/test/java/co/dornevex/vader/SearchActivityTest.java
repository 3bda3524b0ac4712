/*
 * Robolectric tests of the search screen, run against a JDK HttpServer on a loopback port whose
 * URL is passed through the "vader.suggestion.url" system property. Before each test, the server
 * starts, a device is installed with a second launcher entry for one app, the launcher becomes the
 * default home, the app starts and seven past searches are saved. After each test, the server
 * stops and the property is cleared. Tests open SearchActivity with window focus, type by setting
 * text and settling, and read the drop-down either through its adapter (rows) or through its list
 * view (row, tapApp). The server records every request in _requests and answers according to
 * _mode, so a test can check what was sent and make the service fail.
 */
package co.dornevex.vader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import co.dornevex.vader.database.SearchHistory;
import co.dornevex.vader.database.SearchHistoryDb;
import co.dornevex.vader.database.helper.DatabaseManager;
import co.dornevex.vader.example.Host;
import co.dornevex.vader.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen against a suggestion service on this machine; the drop-down shows in a real window. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SearchActivityTest extends VaderTestCase {
    /** Seeded oldest first. */
    private static final String[] HISTORY = {"news", "weather berlin", "netflix", "web design", "wealth tax",
            "football", "recipes"};

    private HttpServer _server;
    /**
     * The handler runs on server pool threads while the test thread reads the list, hence a
     * concurrent list.
     */
    private final List<String> _requests = new CopyOnWriteArrayList<>();
    /** What the service answers: "ok", "error" (500) or "garbage". */
    private volatile String _mode = "ok";
    /**
     * Search history table, used both to seed searches and to check saves and deletes.
     */
    private SearchHistoryDb _history;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the property.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Exchanges are handled on a cached thread pool rather than the server's dispatcher
        // thread.
        _server.setExecutor(Executors.newCachedThreadPool());
        _server.createContext("/", exchange -> {
            // substring(2) removes "q=", so q must be the first parameter. The value is
            // URL-decoded, so "a%20b" is logged as "GET a b", and a HEAD with an empty q is logged
            // as "HEAD ".
            String q = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(2), "UTF-8");
            _requests.add(exchange.getRequestMethod() + " " + q);
            if (exchange.getRequestMethod().equals("HEAD")) {
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            JSONArray list = new JSONArray();
            // Each suggestion is the query plus one of eight endings; for "we" that gives
            // "wether", "wether today", "web" and so on.
            for (String end : new String[]{"ther", "ther today", "b", "k", "lth", "r", "ve", "x"}) {
                list.put(q + end);
            }
            // "ok" and "error" send a two-element JSON array, the query then the list; "error"
            // changes only the status to 500. "garbage" sends text that is not JSON.
            byte[] body = (_mode.equals("garbage") ? "<html>" : new JSONArray().put(q).put(list).toString())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(_mode.equals("error") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        _server.start();
        System.setProperty("vader.suggestion.url",
                "http://127.0.0.1:" + _server.getAddress().getPort() + "/complete?q=");
        Host.installDevice();
        // A second entry of the weather app: a tap must start the entry tapped.
        ComponentName radar = new ComponentName("com.example.weather", "com.example.weather.Radar");
        // Adds a second launcher activity for the weather app, labelled "Weather radar".
        shadowOf(Host.packageManager()).addActivityIfNotPresent(radar).nonLocalizedLabel = "Weather radar";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Host.packageManager()).addIntentFilterForActivity(radar, launcher);
        Host.makeDefaultHome();
        Host.startApp();
        _history = new SearchHistoryDb(DatabaseManager.getInstance().getSearchDatabase());
        for (int i = 0; i < HISTORY.length; i++) {
            // Saved with times 1000 to 1006, giving the newest-first orders the tests expect.
            _history.save(new SearchHistory(HISTORY[i], 1000 + i));
        }
    }

    @After
    public void stopService() {
        // Stops at once, with no grace period.
        _server.stop(0);
        System.clearProperty("vader.suggestion.url");
    }

    @Test
    public void homeFieldOpensSearchWithTheNewestFiveSearches() throws Exception {
        VaderApp.getAppStore().setWelcomeScreenFinished();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        Host.waitForImport();
        // A touch down on the home search field starts SearchActivity.
        home.findViewById(R.id.search_field).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        AutoCompleteTextView field = open(next).findViewById(R.id.search_field);
        assertTrue(field.hasFocus());
        // With the field empty, the five newest searches show, newest first, and the popup is
        // open.
        assertEquals("[recipes, football, wealth tax, web design, netflix]", rows(field).toString());
        assertTrue(field.isPopupShowing());
    }

    @Test
    public void typingShowsHistoryAppsAndTrimmedSuggestionsAndTapsStartApps() throws Exception {
        SearchActivity search = open(null);
        AutoCompleteTextView field = search.findViewById(R.id.search_field);
        type(field, "we");
        // Two of the three matching searches; 4 - 2 remote rows beside an app row; the apps last.
        assertEquals("[wealth tax, web design, wether, wether today, [Weather, Weather radar]]",
                rows(field).toString());
        // The typed part plain, the rest coloured; a suggestion shorter than the text all plain.
        Spanned text = (Spanned) ((TextView) row(field, 2).findViewById(R.id.search_keyword)).getText();
        // Row 2 is "wether": the typed "we" covers indexes 0 to 2 and stays plain, and the one
        // span colours indexes 2 to 6.
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.parseColor("#191919"), spans[0].getForegroundColor());
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanEnd(spans[0]));
        ((SearchAutoCompleteAdapter) field.getAdapter()).add(new AutoCompleteItem(new AutoCompleteString("w", 2),
                AutoCompleteItem.AutoCompleteItemType.SEARCH_SUGGESTION_REMOTE));
        // The appended remote item "w" lands at row 5. Because it is shorter than the typed "we",
        // its text carries no spans.
        Host.settle();
        assertFalse(((TextView) row(field, 5).findViewById(R.id.search_keyword)).getText() instanceof Spanned);

        // Without an app row: 7 - 2 history rows leave 5 of the 6 fetched suggestions.
        type(field, "ne");
        assertEquals("[netflix, news, nether, nether today, neb, nek, nelth]", rows(field).toString());

        type(field, "weather");
        // Cell 1 of the app row is the radar entry, so that exact component is started and the
        // screen finishes.
        tapApp(field, 0, 1);
        assertEquals(new ComponentName("com.example.weather", "com.example.weather.Radar"),
                shadowOf(search).getNextStartedActivity().getComponent());
        assertTrue(search.isFinishing());

        search = open(null);
        field = search.findViewById(R.id.search_field);
        type(field, "launcher");
        // Typing "launcher" puts an entry in the app row whose tap opens LauncherSettings.
        tapApp(field, 0, 0);
        assertEquals(LauncherSettings.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        search = open(null);
        // A back key-up delivered before the input method finishes the screen.
        search.findViewById(R.id.search_field).dispatchKeyEventPreIme(
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());

        // An entry gone from the device since the apps were listed: a toast instead of a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(Host.packageManager()).removeActivity(new ComponentName("com.example.weather", "com.example.weather.Radar"));
        search = open(null);
        field = search.findViewById(R.id.search_field);
        type(field, "weather");
        tapApp(field, 0, 1);
        assertEquals(search.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchKeyAndSuggestionTapSaveAndOpenTheResult() throws Exception {
        SearchActivity search = open(null);
        AutoCompleteTextView field = search.findViewById(R.id.search_field);
        // An empty field makes the search key do nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());

        type(field, "Maps nearby");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        // A query of "" with limit 1 returns the newest saved search.
        assertEquals("Maps nearby", _history.search("", 1).get(0).getQuery());
        Intent result = shadowOf(search).getNextStartedActivity();
        SearchResultActivity viewer = Robolectric.buildActivity(SearchResultActivity.class, result).setup().get();
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The result screen passes on a VIEW intent whose query is percent-encoded, space as %20,
        // and then finishes.
        assertEquals("https://www.google.co.in/search?q=Maps%20nearby", view.getDataString());
        assertTrue(viewer.isFinishing());

        search = open(null);
        field = search.findViewById(R.id.search_field);
        type(field, "new");
        ListView list = dropDown(field);
        // Row 0 is the history entry "news", so row 1 is the first remote suggestion, "newther".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(search.isFinishing());
        assertEquals("newther", _history.search("", 1).get(0).getQuery());
        assertEquals("newther", shadowOf(search).getNextStartedActivity()
                .getStringExtra(SearchResultActivity.QUERY));
    }

    @Test
    public void removeMarkDeletesHistoryAndArrowCopiesSuggestion() throws Exception {
        AutoCompleteTextView field = open(null).findViewById(R.id.search_field);
        type(field, "wea");
        // Row 0 is "wealth tax". Removing it deletes it from history, and after settling the
        // drop-down no longer shows it.
        row(field, 0).findViewById(R.id.remove_recent).performClick();
        Host.settle();
        assertEquals(0, _history.search("wealth", 5).size());
        assertEquals("[weather berlin, weather, weather today, [Weather, Weather radar]]", rows(field).toString());

        // The arrow on row 1 copies "weather" into the field with a trailing space and puts the
        // cursor at the end: 8 characters.
        row(field, 1).findViewById(R.id.select_remote).performClick();
        assertEquals("weather ", field.getText().toString());
        assertEquals(8, field.getSelectionStart());
    }

    @Test
    public void suggestionClientConnectsEarlyAndFailuresKeepHistoryAndApps() throws Exception {
        AutoCompleteTextView field = open(null).findViewById(R.id.search_field);
        // A HEAD with an empty query is sent before anything is typed.
        Host.waitFor(() -> _requests.contains("HEAD "));

        SuggestionClient client = Utils.getSuggestionClient();
        // The limit of 3 cuts the eight answers for "a b" down to the first three.
        assertEquals("[a bther, a bther today, a bb]", client.getSuggestions("a b", 3).toString());
        assertTrue(_requests.contains("GET a b"));
        for (String mode : new String[]{"error", "garbage"}) {
            _mode = mode;
            assertThrows(client, mode);
            // Typing a different text first makes the return to "wea" filter again. The failed
            // fetch leaves only the history and app rows.
            type(field, "wea" + mode.charAt(0));
            type(field, "wea");
            assertEquals("[wealth tax, weather berlin, [Weather, Weather radar]]", rows(field).toString());
        }
        // With the server stopped, a failed connection must also throw.
        _server.stop(0);
        assertThrows(client, "no service");
    }

    /** An answer for older text than the field now holds adds no rows (Robolectric filters at once). */
    @Test
    public void lateAnswerForOlderTextIsDropped() throws Exception {
        AutoCompleteTextView field = open(null).findViewById(R.id.search_field);
        type(field, "we");
        ((HttpSuggestionsFilterable) field.getAdapter()).getHttpSuggestionsFilter().filter("w");
        Host.settle();
        assertTrue(_requests.contains("GET w"));
        assertEquals("[wealth tax, web design, [Weather, Weather radar]]", rows(field).toString());
    }

    private static void assertThrows(SuggestionClient client, String why) {
        try {
            // Any exception counts as the expected failure. A normal return falls through to the
            // AssertionError.
            client.getSuggestions("we", 3);
        } catch (Exception expected) {
            return;
        }
        throw new AssertionError("no failure with " + why);
    }

    /** Opens the search screen with window focus, as the system gives it (which filters the empty text). */
    private SearchActivity open(Intent intent) {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent)
                .setup().visible();
        // Window focus is what filters the empty text, filling the drop-down with history.
        controller.windowFocusChanged(true);
        Host.settle();
        return controller.get();
    }

    /** Types the text; Robolectric runs both filters as the text changes. */
    private static void type(AutoCompleteTextView field, String text) {
        field.setText(text);
        Host.settle();
    }

    /** The drop-down's rows: their text, the app row as its labels. */
    private static List<String> rows(AutoCompleteTextView field) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item's content is either an AutoCompleteString or a list of app items. The app
            // list is printed as labels from the launcher apps manager.
            Object content = ((AutoCompleteItem) adapter.getItem(i)).getContent();
            if (content instanceof AutoCompleteString) {
                rows.add(((AutoCompleteString) content).getString());
            } else {
                List<String> labels = new ArrayList<>();
                for (Object app : (List<?>) content) {
                    labels.add(VaderApp.getLauncherAppsManager().getLabel(
                            (co.dornevex.vader.database.LauncherItem) ((AutoCompleteItem) app).getContent()));
                }
                rows.add(labels.toString());
            }
        }
        return rows;
    }

    private static View row(AutoCompleteTextView field, int position) throws Exception {
        ListView list = dropDown(field);
        // getChildAt indexes only visible children, so the first visible position is subtracted.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tapApp(AutoCompleteTextView field, int row, int cell) throws Exception {
        // The app row is the last row, so row counts from it. cell is passed as both position and
        // id.
        GridView grid = row(field, rows(field).size() - 1 + row).findViewById(R.id.app_auto_list);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
    }

    /** The list the drop-down shows (a framework field: the popup has no public getter for it). */
    private static ListView dropDown(AutoCompleteTextView field) throws Exception {
        // Reads the framework's private "mPopup" field by reflection; this depends on that field
        // name existing in the platform class.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        return ((ListPopupWindow) popup.get(field)).getListView();
    }
}
