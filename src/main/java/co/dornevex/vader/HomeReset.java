/*
 * Enables this activity's component, starts a home intent in a new task, then disables the
 * component again. Both changes pass DONT_KILL_APP, so the running process is kept.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

public class HomeReset extends Activity {

    public static void resetHome(Activity activity) {
        PackageManager pm = activity.getPackageManager();

        ComponentName name = new ComponentName(activity, HomeReset.class);
        pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED ,  PackageManager.DONT_KILL_APP);

        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        selector.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        activity.startActivity(selector);

        // The component stays enabled only around the startActivity call.
        pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
    }
}
