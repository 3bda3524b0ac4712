package co.dornevex.vader.example;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.dornevex.vader.HomeActivity;
import co.dornevex.vader.VaderApp;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part, as Robolectric lets it be played: apps on the device, the user's choice
 * of home app, the Application made from the manifest, time for background work, and a look at the
 * screen. Used by the start command and by the tests.
 */
public final class Host {

    /** Launcher apps on the device: package and label. */
    public static final String[][] APPS = {
            {"com.example.mail", "Mail"}, {"com.example.maps", "Maps"}, {"com.example.camera", "Camera"},
            {"com.example.phone", "Phone"}, {"com.example.weather", "Weather"}, {"com.example.game", "2048"}};

    private Host() {
    }

    /** The device's package manager, there before the Application is (tests use @LazyApplication). */
    public static PackageManager packageManager() {
        return ((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager();
    }

    /** The apps above, a stock launcher as the other HOME app, and nothing chosen as home yet. */
    public static void installDevice() {
        for (String[] app : APPS) {
            installApp(app[0], app[1]);
        }
        // The phone and camera apps answer the actions that default favourites look for.
        shadowOf(packageManager()).addIntentFilterForActivity(new ComponentName("com.example.phone",
                "com.example.phone.Main"), withDefault(new IntentFilter(Intent.ACTION_DIAL)));
        shadowOf(packageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera",
                "com.example.camera.Main"), withDefault(new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)));
        ComponentName stockHome = new ComponentName("com.android.stockhome", "com.android.stockhome.Home");
        IntentFilter stockHomeFilter = homeFilter();
        // The device's home until the user picks another: HOME resolves to it while none is chosen.
        stockHomeFilter.setPriority(1);
        addActivity(stockHome, "Stock home", stockHomeFilter);
    }

    public static void installApp(String packageName, String label) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(new ComponentName(packageName, packageName + ".Main"), label, filter);
    }

    private static void addActivity(ComponentName component, String label, IntentFilter filter) {
        ActivityInfo info = shadowOf(packageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(packageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The user's "always" for this launcher in the HOME chooser. */
    @SuppressWarnings("deprecation")
    public static void makeDefaultHome() {
        packageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName("co.dornevex.vader", HomeActivity.class.getName()));
    }

    private static IntentFilter homeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        return withDefault(filter);
    }

    private static IntentFilter withDefault(IntentFilter filter) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** Creates the Application named in the manifest and waits for the installed apps to load. */
    public static VaderApp startApp() {
        VaderApp app = (VaderApp) RuntimeEnvironment.getApplication();
        waitFor(() -> !VaderApp.getLauncherAppsManager().getAll().isEmpty());
        return app;
    }

    /** Waits until a favourites import that the launcher started has finished. */
    public static void waitForImport() {
        waitFor(() -> !VaderApp.getFavouritesImporter().getIsInitiated());
    }

    /** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("timed out waiting");
    }

    /** Lets posted and background work settle for a moment. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the screen shows, in layout order, one view a line, indented by depth. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ".repeat(depth)).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + (group.getChildCount() > 1 ? 1 : 0), out);
            }
        }
    }

    /** Draws the window over the current system wallpaper (black when none is set) into a PNG. */
    public static void drawToPng(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(activity))
                .getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
        canvas.drawColor(Color.BLACK);
        if (wallpaper != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(wallpaper, decor.getWidth(), decor.getHeight(), true), 0, 0, null);
        }
        decor.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
