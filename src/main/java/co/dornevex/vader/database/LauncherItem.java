/*
 * Identifies one launchable app by package and activity name, stored in favourite JSON under
 * packageName and activityName. Equality needs both names to match, and the hash comes from the
 * same two names. As a result, the list lookups and removals in FavouriteDb match items by value
 * rather than by identity.
 */
package co.dornevex.vader.database;

import com.google.gson.annotations.SerializedName;

public class LauncherItem {
    private static final String KEY_ACTIVITY_NAME = "activityName";
    private static final String KEY_PACKAGE_NAME = "packageName";

    @SerializedName(KEY_PACKAGE_NAME)
    private String _packageName;
    @SerializedName(KEY_ACTIVITY_NAME)
    private String _activityName;

    public LauncherItem(String packageName, String activityName) {
        _packageName = packageName;
        _activityName = activityName;
    }

    public String getPackageName() {
        return _packageName;
    }

    public String getActivityName() {
        return _activityName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LauncherItem) {
            LauncherItem other = (LauncherItem) o;
            return other.getActivityName().equals(_activityName) && other.getPackageName().equals(_packageName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes "package:activity", which agrees with equals because equal items build the same
        // string.
        String s = _packageName + ":" + _activityName;
        return s.hashCode();
    }
}
