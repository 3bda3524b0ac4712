/*
 * Runs VaderApp end to end under Robolectric, with Host setting up the device, and checks what
 * lands in the favourites store and the app list. PreviousLauncher, registered under the previous
 * launcher's authority, serves a fixed layout. Its static counter and latch are shared with the
 * tests, so each test resets them before the provider is queried. Once Host.waitForImport returns,
 * favourites() flattens the stored result into one comparable string. packageChanged plays the
 * system broadcast and then runs the service that the app's receiver asked for, because
 * Robolectric only records started services.
 */
package co.dornevex.vader;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.FavouriteContent;
import co.dornevex.vader.database.LauncherItem;
import co.dornevex.vader.example.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VaderApp joining the parts: favourites import on first default, package changes. */
public class AppStartTest extends VaderTestCase {

    /** The previous launcher's layout, served as GoogleNowFavouritesFetcher reads it. */
    public static class PreviousLauncher extends ContentProvider {
        /**
         * Counts only the favourites-table queries, not the workspaceScreens one, so a test can
         * prove the import read the old layout exactly once.
         */
        static final AtomicInteger queries = new AtomicInteger();
        /**
         * Holds each favourites query until counted down, so a test can watch the import while it
         * is in flight. A latch of zero lets queries through at once. Each test that registers
         * this provider must set it first, since query awaits on it.
         */
        static CountDownLatch gate;

        /**
         * With screen 7 as the first screen, the expected import is "Mail | Tools: Maps, Weather |
         * Camera". Mail comes from the dock. Tools keeps Maps, and Weather is kept by way of its
         * package's only activity. Camera sits on screen 7. Folder 6 is dropped because its only
         * child does not resolve, and 2048 is left out because screen 8 is not the first screen.
         */
        private static final Object[][] FAVORITES = {
                // _id, title, intent (null: a folder), container (-101 dock, -100 a screen, else a folder's _id), screen
                {1, "Mail", app("com.example.mail/.Main"), -101, 0},
                {2, "Tools", null, -101, 0},
                {3, "Maps", app("com.example.maps/.Main"), 2, 0},
                {4, "Weather", app("com.example.weather/.Old"), 2, 0}, // gone: the package's only activity
                {5, "Camera", app("com.example.camera/.Main"), -100, 7},
                {6, "Gone", null, -100, 7}, // no child resolves: dropped
                {7, "X", app("com.gone/.Main"), 6, 0},
                {8, "2048", app("com.example.game/.Main"), -100, 8}}; // not the first screen

        /**
         * Builds an intent in the "#Intent;...;end" form of Intent.toUri, naming only the MAIN
         * action and the component.
         */
        private static String app(String component) {
            return "#Intent;action=android.intent.action.MAIN;component=" + component + ";end";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The screens query lists a single screen, 7, so screen 7 is the first screen. It
            // returns before the counter and the gate, so it neither counts as an import nor
            // waits.
            if (uri.getPath().equals("/workspaceScreens")) {
                MatrixCursor screens = new MatrixCursor(new String[]{"_id"});
                screens.addRow(new Object[]{7});
                return screens;
            }
            // Counted before waiting, so a test sees the query has started while it is still
            // blocked on the gate.
            queries.incrementAndGet();
            try {
                // The ten-second timeout keeps a test that never counts down from hanging for
                // good. The await result is ignored, so the query then goes on anyway.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The column order matches the rows of FAVORITES.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "intent", "container", "screen"});
            for (Object[] row : FAVORITES) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reporting success lets Robolectric treat the provider as created.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The same layout with a web link in the dock and in a folder and a contact on the first screen. */
    public static class PreviousLauncherWithLinks extends PreviousLauncher {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The super call does the counting and waits on the gate for the favourites query too.
            // The screens cursor is passed through untouched.
            Cursor apps = super.query(uri, projection, selection, args, order);
            if (uri.getPath().equals("/workspaceScreens")) {
                return apps;
            }
            // The link rows reuse the app cursor's columns. MergeCursor yields all app rows first,
            // then the dock web link, the folder web link and the first-screen contact, none of
            // which start an app.
            MatrixCursor links = new MatrixCursor(apps.getColumnNames());
            links.addRow(new Object[]{9, "News", "https://example.com/#Intent;action=android.intent.action.VIEW;end", -101, 0});
            links.addRow(new Object[]{10, "Docs", "https://example.com/docs#Intent;action=android.intent.action.VIEW;end", 2, 0});
            links.addRow(new Object[]{11, "Mum", "content://com.android.contacts/contacts/1#Intent;action=android.provider.action.QUICK_CONTACT;end", -100, 7});
            return new MergeCursor(new Cursor[]{apps, links});
        }
    }

    @Test
    public void firstDefaultImportsThePreviousLaunchersLayoutOnceUnderTheSpinner() {
        // Making the app the default home before HomeActivity starts is what triggers the import
        // on the activity's own start.
        Host.installDevice();
        Host.makeDefaultHome();
        PreviousLauncher.queries.set(0);
        PreviousLauncher.gate = new CountDownLatch(1);
        Robolectric.setupContentProvider(PreviousLauncher.class, "com.google.android.launcher.settings");
        Host.startApp();
        VaderApp.getAppStore().setWelcomeScreenFinished();

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waiting for exactly one query means the import is now parked on the gate. The importer
        // must report it as initiated and the spinner dialog must be up.
        Host.waitFor(() -> PreviousLauncher.queries.get() == 1);
        assertTrue(VaderApp.getFavouritesImporter().getIsInitiated());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Releasing the gate lets the query return. The spinner is gone only after the import has
        // stored its result.
        PreviousLauncher.gate.countDown();
        Host.waitForImport();
        Host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Mail | Tools: Maps, Weather | Camera", favourites());

        // A pause and resume after the import must not start it again: the query count stays at 1
        // and the favourites are unchanged.
        home.pause().resume();
        Host.settle();
        assertFalse(VaderApp.getFavouritesImporter().getIsInitiated());
        assertEquals(1, PreviousLauncher.queries.get());
        assertEquals("Mail | Tools: Maps, Weather | Camera", favourites());
    }

    @Test
    public void shortcutsThatStartNoAppAreLeftOutAndTheRestIsImported() {
        Host.installDevice();
        // A zero latch, so the import runs straight through without a test having to release it.
        PreviousLauncher.gate = new CountDownLatch(0);
        Robolectric.setupContentProvider(PreviousLauncherWithLinks.class, "com.google.android.launcher.settings");
        // Calling gotSetAsDefault directly starts the import without a HomeActivity.
        VaderApp.gotSetAsDefault(Host.startApp());
        Host.waitForImport();
        assertEquals("Mail | Tools: Maps, Weather | Camera", favourites());
    }

    @Test
    public void withoutAPreviousLauncherTheDevicesAppsForCommonActionsBecomeFavourites() {
        Host.installDevice();
        Host.makeDefaultHome();
        Host.startApp();
        VaderApp.getAppStore().setWelcomeScreenFinished();

        Robolectric.buildActivity(HomeActivity.class).setup();
        Host.waitForImport();

        // Dial and the camera resolve; contacts, messaging and a browser have no app here.
        assertEquals("Phone | Camera", favourites());
    }

    @Test
    public void packageBroadcastsReachTheAppListAndFavourites() {
        Host.installDevice();
        Application app = Host.startApp();
        VaderApp.gotSetAsDefault(app);
        Host.waitForImport();
        assertEquals("Phone | Camera", favourites());

        // Both the activity and the package are removed, so the package manager stops resolving
        // Camera before the broadcast arrives.
        shadowOf(Host.packageManager()).removeActivity(new ComponentName("com.example.camera", "com.example.camera.Main"));
        shadowOf(Host.packageManager()).removePackage("com.example.camera");
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.camera");
        // The service updates the store off the test thread, so the test polls until Camera has
        // dropped out of favourites.
        Host.waitFor(() -> favourites().equals("Phone"));
        assertNull(VaderApp.getLauncherAppsManager().getLauncherItem("com.example.camera", "com.example.camera.Main"));

        // An app without a label is listed as " ".
        Host.installApp("com.example.notes", "");
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        Host.waitFor(() -> VaderApp.getLauncherAppsManager().getLauncherItem("com.example.notes", "com.example.notes.Main") != null);
        assertEquals(" ", VaderApp.getLauncherAppsManager().getLabel(new LauncherItem("com.example.notes", "com.example.notes.Main")));
    }

    @Test
    public void aFolderHoldingAnAppWithNoIconYetStillGetsAnIcon() {
        Host.installDevice();
        Host.startApp();
        // The folder pairs Maps with an app whose icon has not been loaded. The icon manager must
        // still produce an icon for the folder, which is polled for.
        VaderApp.getFavouritesManager().addFavourites(Collections.singletonList(new Favourite(new FavouriteContent("Tools",
                Arrays.asList(new LauncherItem("com.example.maps", "com.example.maps.Main"), new LauncherItem("com.example.new", "com.example.new.Main"))))));
        Favourite folder = VaderApp.getFavouritesManager().getAll().get(0);
        Host.waitFor(() -> VaderApp.getIconManager().get(folder) != null);
    }

    /** The system's broadcast, and the host starting the service that VaderApp's receiver asked for. */
    private static void packageChanged(String action, String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries a "package:" data URI, which is the form the system uses for
        // package changes.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        // settle runs the receiver, which is expected to request PackageUpdateService with the
        // same action.
        Host.settle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(action, service.getAction());
        // Runs the requested service by hand with that intent: create, then one start command.
        Robolectric.buildService(PackageUpdateService.class, service).create().startCommand(0, 1);
    }

    /** Favourites in order: a folder as "label: apps", an app by its label in the app list. */
    private static String favourites() {
        List<String> out = new ArrayList<>();
        for (Favourite favourite : VaderApp.getFavouritesManager().getAll()) {
            List<String> labels = new ArrayList<>();
            for (LauncherItem item : favourite.getContent().getLauncherItems()) {
                labels.add(VaderApp.getLauncherAppsManager().getLabel(item));
            }
            // For example, a folder named Tools holding Maps and Weather gives "Tools: Maps,
            // Weather", while a single app gives just its label. Entries are joined with " | ".
            out.add((favourite.isFolder() ? favourite.getContent().getLabel() + ": " : "") + String.join(", ", labels));
        }
        return String.join(" | ", out);
    }
}
