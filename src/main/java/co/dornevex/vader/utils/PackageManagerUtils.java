package co.dornevex.vader.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerUtils {

    /**
     * True when the HOME intent resolves to an activity of this package, i.e. the system would
     * open this launcher without asking.
     */
    public static boolean isDefaultLauncher(Context context) {
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(getHomeIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && resolveInfo.activityInfo != null
                && context.getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    /**
     * True when the package holds a preferred activity for the HOME intent.
     */
    public static boolean isMyPackagePreferred(String packageName, PackageManager packageManager) {
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> preferredActivities = new ArrayList<>();
        packageManager.getPreferredActivities(filters, preferredActivities, packageName);
        for (IntentFilter filter : filters) {
            if (filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_HOME)) {
                return true;
            }
        }
        return false;
    }

    private static Intent getHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }
}
