/*
 * Robolectric tests of onboarding. HomeActivity sends the user to onboarding until the launcher is
 * the default home, and to the welcome screen once it is. Onboarding starts the system home
 * chooser. While onboarding is paused, it may put a banner in an overlay window, and the banner
 * helper finds it among the shadow window manager's views. The tests rely on Host for the device,
 * the default-home state and the wait for the favourites import, and on the app store flags for
 * the prompt and the welcome steps.
 */
package co.dornevex.vader;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import co.dornevex.vader.example.Host;
import co.dornevex.vader.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding until the launcher is the default home, then the welcome screen. */
public class OnBoardingTest extends VaderTestCase {

    @Test
    public void onBoardingAsksForTheHomeChoiceUntilTheLauncherIsDefault() {
        Host.installDevice();
        Application app = Host.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        // Not yet the default home, so HomeActivity finishes after starting onboarding.
        assertTrue(home.isFinishing());

        // Set beforehand so the following assertion shows that onboarding's setup clears the flag.
        VaderApp.getAppStore().setPromptedForDefault(true);
        ActivityController<OnBoardingActivity> onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup();
        assertFalse(VaderApp.getAppStore().promptedForDefault());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // After setup, the HomeReset component is left disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HomeReset.class)));
        onBoarding.get().onBackPressed();
        // Back does not finish onboarding, so it cannot be skipped that way.
        assertFalse(onBoarding.get().isFinishing());

        // The user picks this launcher, "always"; no banner goes up on the way back.
        Host.makeDefaultHome();
        // Once the launcher is the default, pausing shows no banner. Resuming then starts
        // HomeActivity and finishes onboarding.
        onBoarding.pause();
        assertNull(banner());
        onBoarding.resume();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onBoarding.get().isFinishing());
        // The favourites import finishes later, so its flag is checked only after waiting.
        Host.waitForImport();
        assertTrue(VaderApp.getAppStore().haveFavouritesBeenImported());
    }

    @Test
    public void defaultButNewOpensTheWelcomeScreenAndGetStartedOpensHome() {
        Host.installDevice();
        // Made the default before the app starts, so HomeActivity goes to the welcome screen
        // instead of onboarding.
        Host.makeDefaultHome();
        Application app = Host.startApp();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // Get started records that the welcome screen is done, finishes it and starts
        // HomeActivity.
        welcome.findViewById(R.id.btn_get_started).performClick();
        assertTrue(VaderApp.getAppStore().hasWelcomeScreenFinished());
        assertTrue(welcome.isFinishing());
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        Host.waitForImport();
        Host.settle();
        // With the welcome flag set and the import done, home starts nothing further.
        assertNull(shadowOf(app).getNextStartedActivity());
        ListView list = home.findViewById(R.id.home_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter().getCount() > 1);
    }

    @Test
    public void bannerTextAndPromptMarkAtSdk35AndTheBannerLeavesWithTheScreen() {
        Host.installDevice();
        Application app = Host.startApp();
        ActivityController<OnBoardingActivity> onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup();

        // Not preferred: the icon in place of the marker, the prompt not marked, the banner above the chooser.
        onBoarding.pause();
        String text = app.getString(R.string.onboarding_banner_not_preferred);
        // The cast holds because the text is spanned: an ImageSpan draws the icon over the marker.
        Spanned shown = (Spanned) banner().getText();
        assertEquals(text, shown.toString());
        ImageSpan[] icons = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, icons.length);
        // The plain text still equals the resource string, so the marker characters stay in place.
        // The single icon starts at the index where the image_replace string sits.
        assertEquals(text.indexOf(app.getString(R.string.image_replace)), shown.getSpanStart(icons[0]));
        assertFalse(VaderApp.getAppStore().promptedForDefault());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) banner().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        // In the not-preferred case, the banner sits 260 dp down, converted with the app's
        // density.
        assertEquals(Utils.dpToPx(260, app), params.y);
        onBoarding.resume();
        // Resuming removes the overlay.
        assertNull(banner());

        // Preferred (the "always" went to HomeReset, disabled again) yet not the default.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a preferred home activity for HomeReset; this models the "always" choice going
        // to that component while the launcher is still not the default.
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(app, HomeReset.class));
        onBoarding.pause();
        assertEquals(app.getString(R.string.onboarding_banner_preferred), banner().getText().toString());
        // Only in this preferred case does pausing set the prompt flag.
        assertTrue(VaderApp.getAppStore().promptedForDefault());
        // Advancing the main looper three seconds moves the banner to y 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((WindowManager.LayoutParams) banner().getLayoutParams()).y);
        // Stopping also removes the banner; destroy follows to end the activity's lifecycle.
        onBoarding.stop();
        assertNull(banner());
        onBoarding.destroy();
    }

    /** The banner in the overlay window, if one is up. */
    private static TextView banner() {
        // Reads the views attached through the application's window service, via its Robolectric
        // shadow.
        ShadowWindowManagerImpl windowManager = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Application.WINDOW_SERVICE));
        TextView banner = null;
        for (View view : windowManager.getViews()) {
            if (view instanceof TextView) {
                // Fails if a second TextView is attached, so callers get exactly one banner or
                // null.
                assertNull("one banner", banner);
                banner = (TextView) view;
            }
        }
        return banner;
    }
}
