/*
 * Drives the home screen through HomeActivity as the app builds it, in a 360 by 900 dp window
 * unless a test overrides the qualifiers. startWith installs the device apps and fixed favourites,
 * turns off the import and shows the activity. Row 0 of the list is the favourites grid and each
 * later row is a letter group: with the device apps alone, rows 1 to 6 are #, C, an L row holding
 * the settings entry, M, P and W. A drag is played in a set order. longPress puts a DragInfo into
 * the window's local drag state and fires the long-click listener. drag then sends STARTED,
 * LOCATION, DROP and ENDED through the decor's ViewRootImpl. Results are read both from the views
 * (labels, shown) and from the store (favourites).
 */
package co.dornevex.vader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.dornevex.vader.customview.AlphabetIndexView;
import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.LauncherItem;
import co.dornevex.vader.example.Host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs through HomeActivity as the app builds it; drags as the window delivers them. */
@Config(qualifiers = "w360dp-h900dp-mdpi")
public class HomeActivityTest extends VaderTestCase {

    /**
     * Set by startWith. Every helper that finds views reads from this activity.
     */
    private HomeActivity _home;
    /**
     * The home list. Its child views are only the visible rows, so row() maps list positions to
     * child indexes.
     */
    private ListView _list;

    /** The device's apps (plus extra package/label pairs), no import, the given favourites; home shown. */
    private void startWith(String[] extraApps, String... favourites) {
        Host.installDevice();
        // Pairs of package and label, so extraApps must have an even length.
        for (int i = 0; i < extraApps.length; i += 2) {
            Host.installApp(extraApps[i], extraApps[i + 1]);
        }
        Host.makeDefaultHome();
        Host.startApp();
        // Folder icons are drawn from the apps' icons, so those are loaded first.
        Host.waitFor(() -> VaderApp.getLauncherAppsManager().getAll().stream()
                .allMatch(item -> VaderApp.getIconManager().get(item) != null));
        VaderApp.getAppStore().setWelcomeScreenFinished();
        // Marking the import as done keeps favourites limited to the ones given here. The welcome
        // screen is marked finished as well, before the activity starts.
        VaderApp.getAppStore().setHaveFavouritesBeenImported(true);
        for (String pkg : favourites) {
            // Each favourite is the package's ".Main" activity, which is how Host names installed
            // apps.
            VaderApp.getFavouritesManager().add(pkg, pkg + ".Main");
        }
        // visible() attaches the window, so views are laid out, have positions for at(), and have
        // a ViewRootImpl that drag events can go through.
        _home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        _list = _home.findViewById(R.id.home_list);
        Host.settle();
    }

    private void start(String... favourites) {
        startWith(new String[0], favourites);
    }

    /** A folder favourite of the given apps, made as drops on a favourite make it. */
    private Favourite folder(String label, String... pkgs) {
        FavouritesManager manager = VaderApp.getFavouritesManager();
        // The first app becomes a plain favourite. Each later app is added into it by id, which
        // makes it a folder.
        String id = manager.add(pkgs[0], pkgs[0] + ".Main").getId();
        for (int i = 1; i < pkgs.length; i++) {
            manager.addAsFolder(pkgs[i], pkgs[i] + ".Main", id);
        }
        manager.rename(id, label);
        Host.settle();
        // Returns the manager's current copy, which carries the new label and all the apps.
        return manager.get(id);
    }

    private GridView row(int position) {
        // Works only for visible rows: a row scrolled out of view has no child, and the lookup
        // fails.
        return _list.getChildAt(position - _list.getFirstVisiblePosition()).findViewById(R.id.apps_grid_list);
    }

    /** The cells' labels; "_" for a cell without one (a gap, a dragged favourite's place, an unnamed folder). */
    private String labels(GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.app_label);
            // For example, Phone, a dragged favourite's empty place and an unnamed folder read
            // "Phone _ _".
            out.append(out.length() > 0 ? " " : "").append(label == null || label.length() == 0 ? "_" : label.getText());
        }
        return out.toString();
    }

    /** The stored favourites in order, a folder as [its apps]. */
    private static String favourites() {
        StringBuilder out = new StringBuilder();
        for (Favourite favourite : VaderApp.getFavouritesManager().getAll()) {
            StringBuilder names = new StringBuilder();
            for (LauncherItem item : favourite.getContent().getLauncherItems()) {
                names.append(names.length() > 0 ? " " : "").append(VaderApp.getLauncherAppsManager().getLabel(item));
            }
            // For example, Phone, a folder of Camera and Weather, and Mail read "Phone, [Camera
            // Weather], Mail".
            out.append(out.length() > 0 ? ", " : "").append(favourite.isFolder() ? "[" + names + "]" : names);
        }
        return out.toString();
    }

    private boolean shown(int id) {
        return _home.findViewById(id).isShown();
    }

    private void tap(GridView grid, int position) {
        // The position is passed as the item id too, so the click reaches the grid's listener as a
        // real tap would.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Host.settle();
    }

    private Intent started() {
        // Takes the next recorded start off the queue, so each call sees a new intent, or null if
        // nothing was started since.
        return shadowOf(_home).getNextStartedActivity();
    }

    /**
     * Robolectric's window has no surface, so startDrag cannot hand the drag to the system; the
     * window is given the local state as a started drag leaves it, a DragInfo like HomeActivity's.
     */
    private void longPress(GridView grid, int position) throws Exception {
        Object item = grid.getAdapter().getItem(position);
        // The source is chosen by what the adapter holds. A LauncherItem belongs to an app row, a
        // FavouriteListItem to the favourites grid, and anything else is treated as an app inside
        // an open folder.
        Object dragged = item instanceof LauncherItem ? new DragInfo(DragInfo.DragSource.APP_LIST, null, item)
                : item instanceof FavouriteListItem ? new DragInfo(DragInfo.DragSource.FAVOURITE, null, ((FavouriteListItem) item).favourite)
                : new DragInfo(DragInfo.DragSource.FAVOURITE_FOLDER_ITEM, null, item);
        // ViewRootImpl's setLocalDragState is hidden, so it is reached through reflection.
        Method setLocalDragState = ViewRootImpl.class.getDeclaredMethod("setLocalDragState", Object.class);
        setLocalDragState.setAccessible(true);
        setLocalDragState.invoke(_home.getWindow().getDecorView().getViewRootImpl(), dragged);
        // The long-click listener is called directly, after the drag state is in place, so the
        // activity sees a drag already under way.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        Host.settle();
    }

    /** A point of the view in window coordinates, given as fractions of its size. */
    private static float[] at(View view, float fx, float fy) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // For example, a view 100 px wide at x 40 in the window, with fx 0.1, gives x 50.
        return new float[]{location[0] + view.getWidth() * fx, location[1] + view.getHeight() * fy};
    }

    /** One drag event as the window delivers it. */
    private void drag(int action, float[] point) {
        DragEvent event = DragEventBuilder.newBuilder().setAction(action).setX(point[0]).setY(point[1])
                .setResult(action == DragEvent.ACTION_DRAG_ENDED).build();
        _home.getWindow().getDecorView().getViewRootImpl().dispatchDragEvent(event);
        // Idles the main looper, so work posted by the drag listeners has run before the test
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void release(float[] point) {
        drag(DragEvent.ACTION_DROP, point);
        // ENDED is sent with a zero point; only its result is set.
        drag(DragEvent.ACTION_DRAG_ENDED, new float[2]);
        Host.settle();
    }

    /** The rest of a drag begun by a long press: moved through the points, dropped on the last. */
    private void dropAt(float[]... path) {
        drag(DragEvent.ACTION_DRAG_STARTED, new float[2]);
        for (float[] point : path) {
            drag(DragEvent.ACTION_DRAG_LOCATION, point);
        }
        // The drop lands on the last point of the path, after a LOCATION event for every point
        // including that one.
        release(path[path.length - 1]);
    }

    /** The start of a drag begun by a long press, resting on the point until a gap opens there. */
    private float[] restAt(float[] point) {
        drag(DragEvent.ACTION_DRAG_STARTED, new float[2]);
        drag(DragEvent.ACTION_DRAG_LOCATION, point);
        // 300 ms of looper time lets the delayed work that opens a gap under a resting drag run.
        // release can then drop into that gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return point;
    }

    private void dropOn(int id) {
        dropAt(at(_home.findViewById(id), 0.5f, 0.5f));
    }

    /** The index letters shown highlighted. */
    private String highlighted() {
        AlphabetIndexView index = _home.findViewById(R.id.alphabet_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < index.getChildCount(); i++) {
            // A letter counts as highlighted when its cell's content description equals the
            // highlight string resource.
            if (_home.getString(R.string.ui_automation_alphabet_index_higlighted).contentEquals(index.getChildAt(i).getContentDescription())) {
                out.append(index.getChar(i));
            }
        }
        return out.toString();
    }

    private void touchIndex(char letter) {
        AlphabetIndexView index = _home.findViewById(R.id.alphabet_list);
        View cell = index.getChildAt(index.getIndex(letter));
        long now = SystemClock.uptimeMillis();
        // Down and up both land 2 px inside the letter cell's top-left corner, at the same
        // instant, so the index sees one tap.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.getLeft() + 2, cell.getTop() + 2, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell.getLeft() + 2, cell.getTop() + 2, 0));
        Host.settle();
    }

    @Test
    public void favouritesRowShowsAppsFoldersOrTheEmptyText() throws Exception {
        start();
        assertTrue(shown(R.id.fav_empty));
        // Row 5 holds Phone, so dropping it on the empty text makes it the first favourite and
        // hides the text.
        longPress(row(5), 0);
        dropOn(R.id.fav_empty);
        assertEquals("Phone", favourites());
        assertFalse(shown(R.id.fav_empty));

        // The folder's icon is drawn in the background, and the row shows it once it is there.
        Favourite work = folder("Work", "com.example.mail", "com.example.maps");
        // The folder icon is drawn in the background, so the test polls until the cell shows the
        // very object the icon manager holds for the folder.
        Host.waitFor(() -> VaderApp.getIconManager().get(work) != null && icon(row(0), 1) == VaderApp.getIconManager().get(work));
        assertEquals("Phone Work", labels(row(0)));
        // The favourite must reuse the app's cached icon object, not a copy.
        assertSame(VaderApp.getIconManager().get(new LauncherItem("com.example.phone", "com.example.phone.Main")), icon(row(0), 0));
    }

    private static Object icon(GridView grid, int position) {
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(position).findViewById(R.id.app_icon)).getDrawable()).getBitmap();
    }

    @Test
    public void appsGroupIntoRowsByFirstLetterWithNonLettersFirst() {
        // "~Notes" starts with a non-letter, so it joins 2048 in the # row. "amaze" and "Apple"
        // share the A row whatever their case.
        startWith(new String[]{"com.example.notes", "~Notes", "com.example.amaze", "amaze", "com.example.apple", "Apple"});
        StringBuilder headings = new StringBuilder();
        for (int i = 1; i < _list.getChildCount(); i++) {
            headings.append(((TextView) _list.getChildAt(i).findViewById(R.id.alphabet)).getText());
        }
        assertEquals("#ACLMPW", headings.toString());
        assertEquals("2048 ~Notes", labels(row(1)));
        assertEquals("amaze Apple", labels(row(2)));
    }

    /**
     * Package and label pairs that add the D, E, F, G, H, N, R, T and V rows to the device's rows.
     */
    private static final String[] MORE_ROWS = {"com.example.drive", "Drive", "com.example.echo", "Echo",
            "com.example.fax", "Fax", "com.example.gallery", "Gallery", "com.example.hue", "Hue", "com.example.notes", "Notes",
            "com.example.radio", "Radio", "com.example.tube", "Tube", "com.example.video", "Video"};

    @Test
    @Config(qualifiers = "w360dp-h1240dp-mdpi")
    public void alphabetIndexFollowsTheListAndMovesIt() {
        // Rows: favourites, #, C, D, E, F, G, H, L, M, N, P, R, T, V, W; ten and a bit fit.
        startWith(MORE_ROWS);
        // At the top, '*' (the favourites row), '#' and every letter are highlighted.
        assertEquals("*#ABCDEFGHIJKLMNOPQRSTUVWXYZ", highlighted());
        touchIndex('C');
        // Touching C scrolls its row, at list position 2, to the top.
        assertEquals(2, _list.getFirstVisiblePosition());
        // C..P and part of R show: the empty A, B before them and S before T are covered, '#' is not.
        assertEquals("ABCDEFGHIJKLMNOPQRS", highlighted());
        // No row for B: the list moves to the row before it; R is the next row after P.
        touchIndex('B');
        // B has no row, so the list moves to the row before it, the # row at position 1.
        assertEquals(1, _list.getFirstVisiblePosition());
        assertEquals("#ABCDEFGHIJKLMNOPQ", highlighted());
        // '*' brings back the favourites row at position 0.
        touchIndex('*');
        assertEquals(0, _list.getFirstVisiblePosition());
        assertEquals("*#ABCDEFGHIJKLMNOPQRSTUVWXYZ", highlighted());
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-mdpi")
    public void highlightRunsOverTheEmptyLettersAfterTheLastVisibleRow() {
        // Nine apps labelled "Ant 0" to "Ant 8" all fall in the A row, which the test expects to
        // take three lines.
        String[] ants = new String[18];
        for (int i = 0; i < 9; i++) {
            ants[2 * i] = "com.example.ant" + i;
            ants[2 * i + 1] = "Ant " + i;
        }
        startWith(ants);
        // Selecting position 1 puts the # row at the top, so only it and the A row fit in the 400
        // dp window.
        _list.setSelection(1);
        Host.settle();
        // Only the "#" row and the three-line A row show; the next row is C.
        assertEquals(2, _list.getLastVisiblePosition());
        // B has no row and comes before C, the next row, so it is highlighted along with # and A.
        assertEquals("#AB", highlighted());
    }

    @Test
    public void tapStartsTheAppOrSettingsOrToastsWhenItCannotStart() {
        start("com.example.phone");
        // With this check on, Robolectric refuses to start an activity that does not resolve, so a
        // tap on a removed app starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Row 4, cell 1 is Maps. Row 0, cell 0 is the favourite Phone. Row 3, cell 0 is the entry
        // that opens LauncherSettings.
        tap(row(4), 1);
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started().getComponent());
        tap(row(0), 0);
        assertEquals(new ComponentName("com.example.phone", "com.example.phone.Main"), started().getComponent());
        tap(row(3), 0);
        assertEquals(LauncherSettings.class.getName(), started().getComponent().getClassName());

        shadowOf(Host.packageManager()).removeActivity(new ComponentName("com.example.mail", "com.example.mail.Main"));
        tap(row(4), 0);
        assertNull(started());
        // Because Mail no longer resolves, the tap records no start, and the app shows its
        // not-found toast instead.
        assertEquals(_home.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeListensForTheImportOnlyWhileResumed() throws Exception {
        start();
        // The importer's private listener list is read by reflection and measured while one home
        // screen is resumed.
        Field field = FavouritesImporter.class.getDeclaredField("_listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(VaderApp.getFavouritesImporter());
        int shown = listeners.size();
        // A second activity is taken through two pause and resume rounds and then destroyed, after
        // which the count must equal the first reading.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().resume().pause().resume().pause().stop().destroy();
        assertEquals(shown, listeners.size());
    }

    @Test
    public void longPressOnARowAppDragsItOntoTheMenu() throws Exception {
        start("com.example.phone");
        // Row 4, cell 1 is Maps. An app from the list offers add, info and uninstall but not
        // remove, hides the search field, and dims its cell to 0.3.
        longPress(row(4), 1);
        assertTrue(shown(R.id.add_fav) && shown(R.id.app_info) && shown(R.id.uninstall));
        assertFalse(shown(R.id.remove) || shown(R.id.search_field));
        assertEquals(0.3f, row(4).getChildAt(1).getAlpha(), 0.01f);

        View addFav = _home.findViewById(R.id.add_fav);
        drag(DragEvent.ACTION_DRAG_STARTED, new float[2]);
        // Hovering over add_fav turns its label blue and swaps in the blue icon.
        drag(DragEvent.ACTION_DRAG_LOCATION, at(addFav, 0.5f, 0.5f));
        assertEquals(_home.getColor(R.color.blue), ((TextView) addFav.findViewById(R.id.label)).getCurrentTextColor());
        assertEquals(R.drawable.icon_addfav_blue,
                shadowOf(((ImageView) addFav.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // The drop appends Maps after Phone, brings the search field back and restores the cell to
        // full opacity.
        release(at(addFav, 0.5f, 0.5f));
        assertEquals("Phone, Maps", favourites());
        assertTrue(shown(R.id.search_field));
        assertEquals(1f, row(4).getChildAt(1).getAlpha(), 0.01f);
    }

    @Test
    public void longPressOnAFavouriteOffersRemoveAppInfoAndUninstall() throws Exception {
        start("com.example.phone", "com.example.camera");
        // The folder gets an empty name, so its cell reads "_".
        folder("", "com.example.mail", "com.example.maps");
        // Marking Camera as a system app is what makes its long press below hide uninstall.
        shadowOf(Host.packageManager()).getInternalMutablePackageInfo("com.example.camera").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Host.settle();

        longPress(row(0), 0);
        assertTrue(shown(R.id.remove) && shown(R.id.app_info) && shown(R.id.uninstall) && !shown(R.id.add_fav));
        // Phone's own cell shows "_" while it is dragged, and the unnamed folder is the last "_".
        assertEquals("_ Camera _", labels(row(0)));
        dropOn(R.id.app_info);
        Intent details = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.phone", details.getDataString());
        // Once the drag ends, Phone's label is back in its cell.
        assertEquals("Phone Camera _", labels(row(0)));

        longPress(row(0), 0);
        dropOn(R.id.uninstall);
        Intent uninstall = started();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.phone", uninstall.getDataString());

        // Cell 1 is the system app Camera, so uninstall is not offered and remove takes it out of
        // favourites.
        longPress(row(0), 1);
        assertFalse(shown(R.id.uninstall));
        dropOn(R.id.remove);
        assertEquals("Phone, [Mail Maps]", favourites());

        // After Camera is removed, cell 1 is the folder, which offers only remove.
        longPress(row(0), 1);
        assertTrue(shown(R.id.remove) && !shown(R.id.app_info) && !shown(R.id.uninstall) && !shown(R.id.add_fav));
        dropOn(R.id.remove);
        assertEquals("Phone", favourites());
        assertTrue(shown(R.id.search_field));
    }

    @Test
    public void dropsOnTheFavouritesGridPlaceFolderOrAppendTheApp() throws Exception {
        start("com.example.phone", "com.example.camera", "com.example.mail");
        // Row 6, cell 0 is Weather. Dropped on the centre of Camera, it makes the folder [Camera
        // Weather].
        longPress(row(6), 0);
        dropAt(at(row(0).getChildAt(1), 0.5f, 0.5f));
        assertEquals("Phone, [Camera Weather], Mail", favourites());

        longPress(row(4), 1);
        // Maps dropped on the left tenth of Mail, at cell 2, goes in before Mail.
        dropAt(at(row(0).getChildAt(2), 0.1f, 0.5f));
        assertEquals("Phone, [Camera Weather], Maps, Mail", favourites());

        longPress(row(1), 0);
        // 2048 dropped on the right of Phone, at cell 0, goes in after Phone.
        dropAt(at(row(0).getChildAt(0), 0.9f, 0.5f));
        assertEquals("Phone, 2048, [Camera Weather], Maps, Mail", favourites());

        longPress(row(0), 0);
        // A drop on the grid's empty lower right moves the dragged Phone to the end.
        dropAt(at(row(0), 0.9f, 0.9f));
        assertEquals("2048, [Camera Weather], Maps, Mail, Phone", favourites());

        // Resting on the left of Maps opens a gap there; the drop goes into the gap.
        longPress(row(2), 0);
        // Row 2, cell 0 is Camera. The unnamed folder is the first "_" and the new gap is the
        // second, in front of Maps.
        float[] leftOfMaps = restAt(at(row(0).getChildAt(2), 0.1f, 0.5f));
        assertEquals("2048 _ _ Maps Mail Phone", labels(row(0)));
        release(leftOfMaps);
        assertEquals("2048, [Camera Weather], Camera, Maps, Mail, Phone", favourites());
        assertEquals("2048 _ Camera Maps Mail Phone", labels(row(0)));

        // A gap open beside a cell closes when the drag leaves the grid from that cell for the menu.
        longPress(row(4), 0);
        // Row 4, cell 0 is Mail. Resting on the right of Maps, at cell 3, opens a gap after Maps.
        restAt(at(row(0).getChildAt(3), 0.9f, 0.5f));
        assertEquals("2048 _ Camera Maps _ Mail Phone", labels(row(0)));
        float[] appInfo = at(_home.findViewById(R.id.app_info), 0.5f, 0.5f);
        drag(DragEvent.ACTION_DRAG_LOCATION, appInfo);
        assertEquals("2048 _ Camera Maps Mail Phone", labels(row(0)));
        // The drop goes onto app info, so the favourites are not changed by this drag.
        release(appInfo);
    }

    private GridView folderGrid() {
        return _home.findViewById(R.id.folder_grid_view);
    }

    private void openFolder(int position) {
        // Tapping a folder favourite in row 0 opens its popup.
        tap(row(0), position);
    }

    @Test
    public void folderPopupLaunchesRenamesReordersAndLetsItemsOut() throws Exception {
        start("com.example.phone");
        folder("Work", "com.example.mail", "com.example.maps", "com.example.weather");
        openFolder(1);
        assertEquals("Mail Maps Weather", labels(folderGrid()));
        // Three apps are laid out in two columns.
        assertEquals(2, folderGrid().getNumColumns());
        tap(folderGrid(), 1);
        assertEquals("com.example.maps", started().getComponent().getPackageName());
        // Starting an app from the popup closes the popup.
        assertNull(folderGrid());

        openFolder(1);
        // Cell 2 is Weather, whose place shows "_" while it is dragged. Dropped on the left of
        // Mail, it moves to the front of the folder.
        longPress(folderGrid(), 2);
        assertEquals("Mail Maps _", labels(folderGrid()));
        dropAt(at(folderGrid().getChildAt(0), 0.2f, 0.5f));
        assertEquals("Phone, [Weather Mail Maps]", favourites());
        assertEquals("Weather Mail Maps", labels(folderGrid()));

        // Out of the folder: leaving its grid (sideways; the popup covers the top bar) closes it.
        longPress(folderGrid(), 2);
        // Maps goes from the popup's grid to the favourites row, which closes the popup, and then
        // onto remove, which takes it out of the folder only.
        dropAt(at(folderGrid(), 0.5f, 0.5f), at(row(0), 0.9f, 0.5f), at(_home.findViewById(R.id.remove), 0.5f, 0.5f));
        assertNull(folderGrid());
        assertEquals("Phone, [Weather Mail]", favourites());
        openFolder(1);
        longPress(folderGrid(), 1);
        // Mail is moved out to the end of favourites. The folder, left with Weather alone, is
        // stored as plain Weather.
        dropAt(at(folderGrid(), 0.5f, 0.5f), at(row(0), 0.9f, 0.5f));
        assertEquals("Phone, Weather, Mail", favourites());

        folder("Games", "com.example.game", "com.example.camera");
        // Games is the fourth favourite, after Phone, Weather and Mail.
        openFolder(3);
        EditText name = _home.findViewById(R.id.folder_label);
        assertEquals("Games", name.getText().toString());
        name.setText("Play");
        // Confirming the name with the IME's done action saves it and closes the popup.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.settle();
        assertNull(folderGrid());
        assertEquals("Play", VaderApp.getFavouritesManager().getAll().get(3).getContent().getLabel());

        openFolder(3);
        View root = _home.findViewById(R.id.root);
        long now = SystemClock.uptimeMillis();
        // A touch 2 px inside the root's bottom-left corner, away from the popup, closes the
        // popup.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, root.getHeight() - 2, 0));
        assertNull(folderGrid());
        openFolder(3);
        // Back closes the popup without finishing the activity.
        _home.onBackPressed();
        assertNull(folderGrid());
        assertFalse(_home.isFinishing());
    }

    @Test
    public void folderAppDraggedStraightUpAcrossTheNameLeavesTheFolder() throws Exception {
        start("com.example.phone");
        folder("Work", "com.example.mail", "com.example.maps", "com.example.weather");
        openFolder(1);
        // Up out of the grid across the name field, which the leaving drag closes, onto the favourites.
        longPress(folderGrid(), 0);
        // Mail leaves upward over the name field, which closes the popup, and is dropped at the
        // right of the favourites row, so it follows the folder.
        dropAt(at(folderGrid(), 0.5f, 0.5f), at(_home.findViewById(R.id.folder_label), 0.5f, 0.5f), at(row(0), 0.9f, 0.5f));
        assertNull(folderGrid());
        assertEquals("Phone, [Maps Weather], Mail", favourites());
    }

    @Test
    public void folderGapOpensAtTheHoveredHalfAndThePaddingGoesAtTheEnd() throws Exception {
        startWith(new String[]{"com.example.extra0", "Extra", "com.example.extra1", "Other"}, "com.example.phone");
        folder("Seven", "com.example.mail", "com.example.maps", "com.example.camera", "com.example.game",
                "com.example.weather", "com.example.extra0", "com.example.extra1");
        openFolder(1);
        // Mail's place is the gap; resting on the left of Camera, after it, moves the gap before Camera.
        longPress(folderGrid(), 0);
        float[] leftOfCamera = at(folderGrid().getChildAt(2), 0.2f, 0.5f);
        drag(DragEvent.ACTION_DRAG_STARTED, new float[2]);
        drag(DragEvent.ACTION_DRAG_LOCATION, leftOfCamera);
        // The seven cells, with Mail's gap moved in front of Camera, are followed by two padding
        // cells.
        assertEquals("Maps _ Camera 2048 Weather Extra Other _ _", labels(folderGrid()));
        release(leftOfCamera);
        // The drop fills the gap, putting Mail between Maps and Camera.
        assertEquals("Phone, [Maps Mail Camera 2048 Weather Extra Other]", favourites());
        assertEquals("Maps Mail Camera 2048 Weather Extra Other", labels(folderGrid()));

        // A drag given up without a drop takes both padding cells away: Camera's gap and six apps stay.
        longPress(folderGrid(), 2);
        drag(DragEvent.ACTION_DRAG_STARTED, new float[2]);
        // While a drag is on, the grid holds the seven apps plus two padding cells, nine in all.
        assertEquals(9, folderGrid().getAdapter().getCount());
        _home.getWindow().getDecorView().getViewRootImpl().dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(false).build());
        Host.settle();
        assertEquals(7, folderGrid().getAdapter().getCount());
    }

    @Test
    public void folderColumnsFollowTheItemCount() {
        String[] apps = new String[8];
        for (int i = 0; i < 4; i++) {
            apps[2 * i] = "com.example.extra" + i;
            apps[2 * i + 1] = "Extra " + i;
        }
        startWith(apps);
        folder("four", "com.example.mail", "com.example.maps", "com.example.phone", "com.example.game");
        folder("five", "com.example.mail", "com.example.maps", "com.example.phone", "com.example.game", "com.example.camera");
        folder("ten", "com.example.mail", "com.example.maps", "com.example.phone", "com.example.game", "com.example.camera",
                "com.example.weather", "com.example.extra0", "com.example.extra1", "com.example.extra2", "com.example.extra3");
        // Four items take two columns, five take three and ten take four. The three folders are
        // favourites 0 to 2, since no other favourites exist.
        int[] columns = {2, 3, 4};
        for (int i = 0; i < 3; i++) {
            openFolder(i);
            assertEquals(columns[i], folderGrid().getNumColumns());
        }
    }
}
