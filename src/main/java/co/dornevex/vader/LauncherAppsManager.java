/*
 * Lazily creates a single shared list of launcher activities, sorted case-insensitively by label,
 * with a label map keyed by LauncherItem. The first full scan runs on a private single-thread
 * executor started by the constructor. When that scan finishes, it marks the manager initialised
 * and notifies listeners. update and updatePackage rebuild the list while holding _lock and then
 * publish a new CopyOnWriteArrayList. Listeners added after initialisation receive onUpdate at
 * once.
 */
package co.dornevex.vader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import co.dornevex.vader.database.LauncherItem;
import co.dornevex.vader.utils.Utils;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class LauncherAppsManager {

    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile LauncherAppsManager _instance;
    private final Object _lock = new Object();
    /**
     * Replaced wholesale on each update rather than edited, except for in-place removals in
     * removePackage.
     */
    private CopyOnWriteArrayList<LauncherItem> _launcherItems = new CopyOnWriteArrayList<>();
    private Map<LauncherItem, String> _labelMap = Collections.synchronizedMap(new HashMap<>());
    private Executor _singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set only after the first scan completes; addListener reads it to decide whether to call back
     * immediately.
     */
    private volatile boolean _initialised = false;
    private CopyOnWriteArraySet<LauncherAppListener> _listeners = new CopyOnWriteArraySet<>();
    private Logger _logger = LoggerFactory.getTrimmer(LauncherAppsManager.class, "apps");

    /**
     * The scan is queued, so getInstance returns before any apps are loaded and getAll may be
     * empty until then.
     */
    private LauncherAppsManager(final PackageManager pm) {
        _singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                update(pm);
                _initialised = true;
                fireOnUpdateListener();
            }
        });
    }

    /**
     * The PackageManager is used only by the call that creates the instance; later calls ignore
     * it.
     */
    public static LauncherAppsManager getInstance(PackageManager pm) {
        if (_instance == null) {
            synchronized (LauncherAppsManager.class) {
                if (_instance == null) {
                    _instance = new LauncherAppsManager(pm);
                }
            }
        }
        return _instance;
    }

    /**
     * Returns the current list object itself, not a copy; a later update assigns a new list, but
     * updatePackage first removes items from this one in place.
     */
    public List<LauncherItem> getAll() {
        return _launcherItems;
    }

    /**
     * Linear, case-insensitive match on both names; returns null when nothing matches.
     */
    public LauncherItem getLauncherItem(final String packageName, final String activityName) {
        LauncherItem item = null;
        for (LauncherItem launcherItem : _launcherItems) {
            if (launcherItem.getPackageName().equalsIgnoreCase(packageName)
                    && launcherItem.getActivityName().equalsIgnoreCase(activityName)) {
                item = launcherItem;
                break;
            }
        }
        return item;
    }

    public String getLabel(LauncherItem item) {
        return _labelMap.get(item);
    }

    /**
     * Checks the label map, not the list, so the answer follows the map's keys.
     */
    public boolean isLauncherItemPresent(LauncherItem launcherItem) {
        return _labelMap.containsKey(launcherItem);
    }

    /**
     * Labels go into the map before sorting because the comparator reads them. This method only
     * adds map entries; removal happens in removePackage.
     */
    public void update(PackageManager pm) {
        _logger.debug("Reloading list of apps from package manager");
        synchronized (_lock) {
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);

            List<LauncherItem> launcherItemArrayList = new ArrayList<>(availableActivities.size());
            for (ResolveInfo ri : availableActivities) {
                String label = getAppLabel(ri, pm);
                LauncherItem item = new LauncherItem(ri.activityInfo.packageName, ri.activityInfo.name);
                launcherItemArrayList.add(item);
                _labelMap.put(item, label);
            }
            sortLauncherItems(launcherItemArrayList);
            _launcherItems = new CopyOnWriteArrayList<>(launcherItemArrayList);
            _logger.debug("Found {} launche apps from package manager", _launcherItems.size());
            fireOnUpdateListener();
        }
    }

    /**
     * Trims the label; an empty result becomes a single space and is reported to Crashlytics as a
     * non-fatal exception with the package, activity and raw label.
     */
    private String getAppLabel(ResolveInfo resolveInfo, PackageManager packageManager) {
        String rawLabel = resolveInfo.loadLabel(packageManager).toString();
        String label = Utils.trim(rawLabel);
        if (label.isEmpty()) {
            label = " ";
            Crashlytics.logException(new Exception("Empty app label Exception: " + "  " + "packageName:"
                    + resolveInfo.activityInfo.packageName + ", activityName:" + resolveInfo.activityInfo.name + ", rawLabel:" + rawLabel));
        }
        return label;
    }

    /**
     * Precondition: every item already has a non-null label in _labelMap, since
     * compareToIgnoreCase is called on the looked-up value.
     */
    private void sortLauncherItems(List<LauncherItem> launcherItemArrayList) {
        Collections.sort(launcherItemArrayList, new Comparator<LauncherItem>() {
            @Override
            public int compare(LauncherItem lhs, LauncherItem rhs) {
                String labelLhs = _labelMap.get(lhs);
                String labelRhs = _labelMap.get(rhs);
                return labelLhs.compareToIgnoreCase(labelRhs);
            }
        });
    }

    /**
     * Drops the package's old items first and then re-adds its current launcher activities, so an
     * uninstalled package ends up with no items. Package names are matched case-insensitively.
     */
    public void updatePackage(PackageManager pm, final String packageName) {
        synchronized (_lock) {
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);
            removePackage(packageName);
            List<LauncherItem> launcherItemArrayList = new ArrayList<>(_launcherItems);
            for (ResolveInfo ri : availableActivities) {
                if (ri.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                    String label = getAppLabel(ri, pm);
                    LauncherItem item = new LauncherItem(ri.activityInfo.packageName, ri.activityInfo.name);
                    launcherItemArrayList.add(item);
                    _labelMap.put(item, label);
                }
            }
            sortLauncherItems(launcherItemArrayList);
            _launcherItems = new CopyOnWriteArrayList<>(launcherItemArrayList);
            fireOnUpdateListener();
        }
    }

    /**
     * Removing during the loop is allowed because a CopyOnWriteArrayList iterator walks a
     * snapshot.
     */
    private void removePackage(final String packageName) {
        for (LauncherItem launcherItem : _launcherItems) {
            if (packageName.equalsIgnoreCase(launcherItem.getPackageName())) {
                _labelMap.remove(launcherItem);
                _launcherItems.remove(launcherItem);
            }
        }
    }

    private void fireOnUpdateListener() {
        for (LauncherAppListener listener : _listeners) {
            listener.onUpdate();
        }
    }

    /**
     * The immediate onUpdate runs on the caller's thread, while later ones come from whichever
     * thread runs update.
     */
    public void addListener(final LauncherAppListener listener) {
        _listeners.add(listener);
        if (_initialised) {
            listener.onUpdate();
        }
    }

    public void removeListener(final LauncherAppListener listener) {
        _listeners.remove(listener);
    }

    public interface LauncherAppListener {
        void onUpdate();
    }
}
