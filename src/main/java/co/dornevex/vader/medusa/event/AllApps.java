/*
 * Event carrying a list of package names with a count; Gson writes the list as "packageNames"
 * beside the inherited appCount, eventName and eventTs.
 */
package co.dornevex.vader.medusa.event;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllApps extends AppCount {
    private static final String EVENT_NAME = "all_apps";

    @SerializedName("packageNames")
    private final List<String> _packageNames;

    public AllApps(@NonNull List<String> packageNames, int appCount) {
        super(EVENT_NAME, appCount);
        // Keeps the caller's list itself rather than a copy.
        _packageNames = packageNames;
    }

    @NonNull
    public List<String> getPackageNames() {
        return _packageNames;
    }
}
