/*
 * Runs the launcher in Robolectric and shows one chosen screen. main puts the screen name in a
 * system property, runs the nested Run class through JUnit, prints any failure traces and exits
 * with 0 on success or 1 on failure. Run installs the device through Host, starts the Application
 * and opens HomeActivity. It then taps and follows started activities until the wanted screen is
 * open, prints its texts and writes a PNG of it. follow and open let posted and background work
 * settle after each step, so the next started intent can be read.
 */
package co.dornevex.vader.example;

import android.app.Activity;
import android.content.Intent;

import co.dornevex.vader.AboutActivity;
import co.dornevex.vader.HomeActivity;
import co.dornevex.vader.LauncherSettings;
import co.dornevex.vader.R;
import co.dornevex.vader.WallpaperActivity;
import co.dornevex.vader.WallpaperPreviewActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the launcher in Robolectric as Android would and shows one screen.
 * No argument: the home screen (passing the welcome screen as a new user does). Else one of
 * search, settings, wallpapers, preview, about, welcome, onboarding. Not a test.
 */
public class Start {

    public static void main(String[] args) {
        // JUnitCore builds the test class itself and passes it no arguments, so the property
        // carries the choice into Run.
        System.setProperty("vader.start.screen", args.length > 0 ? args[0] : "home");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The lazy Application lets Host.installDevice fill the package manager before startApp
     * creates the Application. The qualifiers fix the screen at 360 by 640 dp at mdpi.
     */
    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public static class Run {

        @Test
        public void run() throws Exception {
            String screen = System.getProperty("vader.start.screen");
            Host.installDevice();
            // Onboarding skips the home choice, so HOME still resolves to the stock launcher.
            if (!screen.equals("onboarding")) {
                Host.makeDefaultHome();
            }
            Host.startApp();
            Activity activity = open(HomeActivity.class, null);
            switch (screen) {
                case "home":
                    // The first follow opens what HomeActivity started. The click then ends that
                    // screen, and the second follow opens what the click started.
                    activity = follow(activity);
                    activity.findViewById(R.id.btn_get_started).performClick();
                    activity = follow(activity);
                    break;
                case "welcome":
                case "onboarding":
                    activity = follow(activity);
                    break;
                case "search":
                    // The View overload clicks the button, then follows from the activity that
                    // holds it.
                    activity = follow(follow(activity).findViewById(R.id.btn_get_started));
                    // A touch-down event at (10, 10) is sent instead of a click, and follow then
                    // opens whatever it started.
                    activity.findViewById(R.id.search_field).dispatchTouchEvent(
                            android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
                    activity = follow(activity);
                    break;
                case "settings":
                    activity = open(LauncherSettings.class, null);
                    break;
                case "wallpapers":
                    activity = open(WallpaperActivity.class, null);
                    break;
                case "preview":
                    activity = open(WallpaperPreviewActivity.class, new Intent().putExtra(
                            WallpaperPreviewActivity.ARG_CURRENT_WALLPAPER__ASSET_NAME, "02A.png"));
                    break;
                case "about":
                    activity = open(AboutActivity.class, null);
                    break;
                default:
                    // The failure reaches main, which prints its trace and exits with 1.
                    throw new IllegalArgumentException("no screen " + screen);
            }
            Host.settle();
            System.out.print(Host.describe(activity));
            // The screen name is part of the file name, for example target/screen-home.png under
            // the working directory.
            File png = new File("target", "screen-" + screen + ".png");
            Host.drawToPng(activity, png.getPath());
            System.out.println("picture: " + png.getAbsolutePath());
        }

        private static Activity follow(android.view.View tapped) {
            tapped.performClick();
            return follow((Activity) tapped.getContext());
        }

        /** Opens the activity that the given one started, as the system does. */
        private static Activity follow(Activity from) {
            Host.settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // When nothing was started, the current activity stays the one shown.
            if (next == null) {
                return from;
            }
            System.out.println(from.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            try {
                // The started intent is passed on, so the opened activity gets its extras as from
                // the system.
                return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Activity open(Class<? extends Activity> type, Intent intent) {
            // setup drives the start-up lifecycle and visible attaches the window, so the decor
            // view is laid out for describe and drawToPng.
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            Host.settle();
            return activity;
        }
    }
}
