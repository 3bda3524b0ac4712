package co.dornevex.vader;

import co.dornevex.vader.database.helper.DatabaseManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;

/**
 * Base of the tests that run the launcher: the Application is made when a test first asks for it
 * (Host.startApp), so apps can be installed before it starts. Robolectric keeps static fields
 * between tests, so the process-wide singletons are cleared first, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class VaderTestCase {

    @Before
    public void newProcess() throws Exception {
        clear(LauncherAppsManager.class, "_instance");
        clear(DatabaseManager.class, "_instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
