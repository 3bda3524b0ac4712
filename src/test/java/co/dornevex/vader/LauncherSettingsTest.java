/*
 * Robolectric tests of the launcher settings screen, the all-wallpapers screen, the about screen
 * and the wallpaper list helper. Each test first installs a device and starts the app through
 * Host, then builds activities. Grids and lists are compared as space-joined strings, where a
 * trailing "+" marks the chosen wallpaper. Every click that starts a screen is followed by one
 * call to next, which takes that started intent off the shadow's queue, so the reads stay in step
 * with the clicks.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import co.dornevex.vader.example.Host;
import co.dornevex.vader.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherSettingsTest extends VaderTestCase {

    /** The view showing text, searched depth first. */
    public static View withText(View view, String text) {
        // contentEquals compares characters with any CharSequence, so styled text still matches. A
        // view is checked before its children, so a matching parent wins over a matching child.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so leaf views never enter the loop. A
        // subtree with no match falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Wallpaper names the grid holds, in order, with a "+" after each one whose tick shows. */
    static String grid(GridView grid) {
        // Waits for the first cell's tick, because the chosen wallpaper is expected first. Reading
        // any earlier could miss the "+".
        Host.waitFor(() -> grid.getChildAt(0).findViewById(R.id.tick).getVisibility() == View.VISIBLE);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Walks the child views rather than the adapter count, pairing the item and the cell
            // at the same index; "03A.png+ 01A.png 02A.png" means only the first cell's tick is
            // visible.
            out.append(((WallpaperListItem) grid.getItemAtPosition(i)).getWallpaperName())
                    .append(grid.getChildAt(i).findViewById(R.id.tick).getVisibility() == View.VISIBLE ? "+ " : " ");
        }
        // trim drops the space left after the last name.
        return out.toString().trim();
    }

    /**
     * Takes the next started intent and returns its short class name, which keeps the leading dot,
     * plus the asset-name extra. An intent without the extra prints "null".
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " "
                + intent.getStringExtra(WallpaperPreviewActivity.ARG_CURRENT_WALLPAPER__ASSET_NAME);
    }

    @Test
    public void settingsShowTheChosenWallpaperFirstWithItsTickAndOpenEachEntry() {
        Host.installDevice();
        Host.startApp();
        // Stored before the activity is built, so the grid is laid out with this wallpaper first
        // and ticked.
        VaderApp.getAppStore().setWallpaperName("03A.png");

        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().visible().get();
        GridView grid = settings.findViewById(R.id.wallpaper_grid);
        assertEquals("03A.png+ 01A.png 02A.png", grid(grid));
        // Four wallpapers: the arrow shows and opens all of them.
        View arrow = settings.findViewById(R.id.arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();
        assertEquals(".WallpaperActivity null", next(settings));
        // Position 1 is 01A.png, because the chosen wallpaper holds position 0.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(".WallpaperPreviewActivity 01A.png", next(settings));
        withText(settings.getWindow().getDecorView(), "Choose from photos").performClick();
        assertEquals(".GalleryWallpaperChooser null", next(settings));
        withText(settings.getWindow().getDecorView(), "About").performClick();
        assertEquals(".AboutActivity null", next(settings));
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        // A second instance, never made visible, checks that the home menu item also finishes the
        // screen.
        LauncherSettings up = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());

        // All wallpapers, shown the same way; a tap previews one.
        WallpaperActivity all = Robolectric.buildActivity(WallpaperActivity.class).setup().visible().get();
        GridView allGrid = all.findViewById(R.id.wallpaper_all);
        assertEquals("03A.png+ 01A.png 02A.png 04A.png", grid(allGrid));
        allGrid.performItemClick(allGrid.getChildAt(3), 3, 0);
        assertEquals(".WallpaperPreviewActivity 04A.png", next(all));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(Host.describe(about), Host.describe(about).contains("Version\n        1.0"));
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void wallpaperListPutsOnlyAnExistingChoiceFirst() {
        Host.installDevice();
        Host.startApp();
        Context context = RuntimeEnvironment.getApplication();
        // With no stored choice, the list keeps plain order and nothing is marked. A stored name
        // that matches no file is neither moved nor marked, and passing 3 instead of 0 yields
        // three names instead of all four.
        assertEquals("01A.png 02A.png 03A.png 04A.png", names(Utils.getWallpaperListItems(context, 0)));
        VaderApp.getAppStore().setWallpaperName("gone.png"); // a wallpaper no longer shipped
        assertEquals("01A.png 02A.png 03A.png", names(Utils.getWallpaperListItems(context, 3)));
        VaderApp.getAppStore().setWallpaperName("04A.png");
        assertEquals("04A.png+ 01A.png 02A.png 03A.png", names(Utils.getWallpaperListItems(context, 0)));
    }

    private static String names(List<WallpaperListItem> items) {
        List<String> names = new ArrayList<>();
        for (WallpaperListItem item : items) {
            // Uses the same "+" marker as grid, so both helpers' strings read alike.
            names.add(item.getWallpaperName() + (item.isSet() ? "+" : ""));
        }
        return String.join(" ", names);
    }
}
