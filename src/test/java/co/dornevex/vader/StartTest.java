package co.dornevex.vader;

import android.view.View;
import android.widget.ListView;

import co.dornevex.vader.example.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start command's path; a tall screen so every row is laid out. */
@Config(qualifiers = "w360dp-h1600dp-mdpi")
public class StartTest extends VaderTestCase {

    @Test
    public void homeListHoldsTheInstalledAppsRows() {
        Host.installDevice();
        Host.makeDefaultHome();
        Host.startApp();
        VaderApp.getAppStore().setWelcomeScreenFinished();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        Host.waitForImport();
        Host.settle();

        ListView list = home.findViewById(R.id.home_list);
        String screen = Host.describe(home);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Favourites row, then "#" (2048), C, L (the settings entry), M (Mail, Maps), P, W.
        assertEquals(7, list.getAdapter().getCount());
        for (String[] app : Host.APPS) {
            assertTrue(app[1] + " on screen", screen.contains(app[1]));
        }
        assertTrue(screen, screen.indexOf("2048") < screen.indexOf("Mail"));
    }
}
