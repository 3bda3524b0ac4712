/*
 * Keeps scaled launcher-app and favourite-folder icons in two tiers: an in-memory LruCache in
 * front of an IconDb, both keyed by prefixed string ids. Writes, removals and bulk loads all run
 * as tasks on one single-thread executor, so they take effect in the order they were submitted.
 * Reads through get run on the caller's thread and copy a database hit into the cache. A bulk load
 * (all app icons at construction, or every folder icon whenever the favourites manager reports a
 * change) fills the cache, then the database, then calls onInvalidate on each listener.
 */
package co.dornevex.vader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.util.Pair;

import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.IconDb;
import co.dornevex.vader.database.IconDbEntry;
import co.dornevex.vader.database.LauncherItem;
import co.dornevex.vader.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class IconManager {
    /**
     * Passed to LruCache as maxSize (30 * 1024 * 1024 = 31,457,280); the cache here does not
     * override sizeOf, so each entry counts as one unit toward that limit.
     */
    private static final int DEFAULT_MEMORY_CACHE_SIZE = 30 * 1024 * 1024;

    /**
     * The prefixes keep the two id spaces apart, e.g. "launcheritem:com.example/com.example.Main"
     * versus "favourite:7"; removePackage depends on the launcher id layout.
     */
    private static final String PREFIX_FAVORITE = "favourite:";
    private static final String PREFIX_LAUNCHER_ITEM = "launcheritem:";

    /**
     * Serialises every mutation, so a put queued after a remove for the same id is applied after
     * it.
     */
    private final Executor _singleThreadExecutor = Executors.newSingleThreadExecutor();
    private final Set<IconManagerListener> _listeners = new CopyOnWriteArraySet<>();
    private final LruCache<String, Bitmap> _iconCache;
    private final FavouritesManager _favouritesManager;
    private Context _context;
    private final IconDb _iconDb;

    /**
     * Any change to favourites rebuilds every folder icon, not just the one that changed.
     */
    private final FavouritesManager.FavouriteManagerListener _favouritesListener = new FavouritesManager.FavouriteManagerListener() {
        @Override
        public void onChange() {
            loadFavouriteIcons();
        }
    };
    private final int _maxIconDimension;

    public IconManager(final Context context, final IconDb iconDb, final FavouritesManager favouritesManager) {
        this(context, iconDb, favouritesManager, DEFAULT_MEMORY_CACHE_SIZE);
    }

    /**
     * App icons are queued before folder icons on the same single thread, so folders built during
     * construction can find their member icons already stored.
     */
    public IconManager(final Context context, final IconDb iconDb, final FavouritesManager favouritesManager, final int memoryCacheSize) {
        _context = context;
        _iconDb = iconDb;
        _iconCache = new LruCache<>(memoryCacheSize);
        _maxIconDimension = context.getResources().getDimensionPixelSize(R.dimen.icon_blob_dimension);

        _favouritesManager = favouritesManager;
        _favouritesManager.addListener(_favouritesListener);

        loadAppIcons(null);
        loadFavouriteIcons();
    }

    /**
     * Runs on the calling thread and may read the database on a cache miss; returns null when
     * neither tier holds the icon.
     */
    public Bitmap get(final Favourite favourite) {
        return get(generateId(favourite));
    }

    public Bitmap get(final LauncherItem launcherItem) {
        return get(generateId(launcherItem));
    }

    /**
     * Returns before the icon is stored; scaling and both writes happen later on the executor
     * thread.
     */
    public void put(final Favourite favourite, final Bitmap icon) {
        _singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String id = generateId(favourite);
                put(id, icon);
            }
        });
    }

    /**
     * The Drawable is converted to a Bitmap on the caller's thread, before the task is queued.
     */
    public void put(final Favourite favourite, final Drawable icon) {
        put(favourite, BitmapUtils.drawableToBitmap(icon));
    }

    public void put(final LauncherItem launcherItem, final Bitmap icon) {
        _singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String id = generateId(launcherItem);
                put(id, icon);
            }
        });
    }

    public void put(final LauncherItem launcherItem, final Drawable icon) {
        put(launcherItem, BitmapUtils.drawableToBitmap(icon));
    }

    public void remove(final Favourite favourite) {
        _singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                remove(generateId(favourite));
            }
        });
    }

    public void remove(final LauncherItem launcherItem) {
        _singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                remove(generateId(launcherItem));
            }
        });
    }

    /**
     * The database receives a pattern ending in "%", while the cache is swept by prefix over a
     * snapshot copy of its keys, so entries can be removed during the loop. The trailing "/" keeps
     * "com.foo" from also matching "com.foobar".
     */
    public void removePackage(final String packageName) {
        _singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String pattern = PREFIX_LAUNCHER_ITEM + packageName + "/%";
                _iconDb.removeWithIDPattern(pattern);
                for (String id : _iconCache.snapshot().keySet()) {
                    if (id.startsWith(PREFIX_LAUNCHER_ITEM + packageName + "/")) {
                        _iconCache.remove(id);
                    }
                }
            }
        });
    }

    public void addListener(final IconManagerListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(final IconManagerListener listener) {
        _listeners.remove(listener);
    }

    /**
     * A null packageName reloads every launcher activity; otherwise only activities of that
     * package are reloaded. Existing entries for activities that no longer exist are left in
     * place.
     */
    public void loadAppIcons(final String packageName) {
        _singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_LAUNCHER);

                PackageManager pm = _context.getPackageManager();
                List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);

                List<Pair<String, Bitmap>> appIconList = new ArrayList<>();

                for (ResolveInfo ri : availableActivities) {
                    if (packageName != null) {
                        if (!ri.activityInfo.packageName.equals(packageName)) {
                            continue;
                        }
                    }
                    LauncherItem launcherItem = new LauncherItem(ri.activityInfo.packageName, ri.activityInfo.name);
                    String id = generateId(launcherItem);
                    // Each icon is converted and scaled before the batch is written, so cache and
                    // database hold the same scaled bitmap.
                    Bitmap icon = BitmapUtils.drawableToBitmap(ri.activityInfo.loadIcon(pm));
                    Bitmap scaledIcon = getScaledBitmap(icon);
                    appIconList.add(Pair.create(id, scaledIcon));
                }
                // Listeners are told only after both tiers hold the whole batch, and they are
                // called on the executor thread.
                addAllCache(appIconList);
                addAllDb(appIconList);
                fireInvalidateListener();
            }
        });
    }

    /**
     * Rebuilds a 2x2 composite icon for every favourite and stores it under that favourite's id.
     */
    private void loadFavouriteIcons() {
        _singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Favourite> favouriteList = _favouritesManager.getAll();
                int iconDimen = _context.getResources().getDimensionPixelSize(R.dimen.folder_small_icon_size);
                int iconPadding = _context.getResources().getDimensionPixelSize(R.dimen.folder_icon_padding);

                List<Pair<String, Bitmap>> favIconList = new ArrayList<>();
                for (Favourite favourite : favouriteList) {
                    String id = generateId(favourite);
                    // Reads member icons through get, so a member not yet cached or stored leaves
                    // its cell empty.
                    Bitmap icon = createFolderIcon(favourite.getContent().getLauncherItems(), iconDimen, iconPadding);
                    Bitmap scaledIcon = getScaledBitmap(icon);
                    favIconList.add(Pair.create(id, scaledIcon));
                }
                addAllCache(favIconList);
                addAllDb(favIconList);
                fireInvalidateListener();
            }
        });
    }

    /**
     * Writes one database entry per pair, in list order.
     */
    private void addAllDb(List<Pair<String, Bitmap>> iconList) {
        for (Pair<String, Bitmap> p : iconList) {
            _iconDb.put(new IconDbEntry(p.first, p.second));
        }
    }

    /**
     * Holds the cache object's lock for the whole batch, so the batch is inserted as one unit with
     * respect to other code locking on it.
     */
    private void addAllCache(List<Pair<String, Bitmap>> iconList) {
        synchronized (_iconCache) {
            for (Pair<String, Bitmap> p : iconList) {
                _iconCache.put(p.first, p.second);
            }
        }
    }

    /**
     * Checks the cache first, then the database. Stored bitmaps were already scaled on write, so a
     * database hit goes into the cache unchanged.
     */
    private Bitmap get(String id) {
        Bitmap icon = _iconCache.get(id);
        if (icon == null) {
            icon = _iconDb.get(id);
            if (icon != null) {
                _iconCache.put(id, icon);
            }
        }
        return icon;
    }

    /**
     * Scales once and stores the same scaled bitmap in both tiers.
     */
    private void put(String id, Bitmap icon) {
        Bitmap scaledIcon = getScaledBitmap(icon);
        _iconCache.put(id, scaledIcon);
        _iconDb.put(new IconDbEntry(id, scaledIcon));
    }

    /**
     * Drops the id from both tiers; an id absent from either is simply not found there.
     */
    private void remove(String id) {
        _iconCache.remove(id);
        _iconDb.remove(id);
    }

    /**
     * The listener set is a CopyOnWriteArraySet, so listeners may be added or removed while this
     * loop runs.
     */
    private void fireInvalidateListener() {
        for (IconManagerListener l : _listeners) {
            l.onInvalidate();
        }
    }

    private String generateId(Favourite favourite) {
        return PREFIX_FAVORITE + favourite.getId();
    }

    private String generateId(LauncherItem launcherItem) {
        return PREFIX_LAUNCHER_ITEM + launcherItem.getPackageName() + "/" + launcherItem.getActivityName();
    }

    // Draws up to four item icons in a 2x2 grid
    private Bitmap createFolderIcon(List<LauncherItem> itemList, int iconDimen, int padding) {

        // Top-left corner of each grid cell. With iconDimen 40 and padding 4 the corners are
        // (0,0), (44,0), (0,44) and (44,44).
        int[][] p = {
                {0, 0},
                {iconDimen + padding, 0},
                {0, iconDimen + padding},
                {iconDimen + padding, iconDimen + padding}
        };

        // Two cells plus one gap, e.g. 40 * 2 + 4 = 84 pixels square.
        int overallDimen = (iconDimen * 2) + padding;

        Bitmap big = Bitmap.createBitmap(overallDimen, overallDimen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(big);

        // Items beyond the fourth are ignored, and an empty list yields a blank transparent
        // bitmap.
        for (int i = 0; i < 4 && i < itemList.size(); i++) {
            Bitmap bitmap = get(itemList.get(i));
            if (bitmap == null) {
                continue;
            }
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The whole source bitmap is stretched or shrunk into an iconDimen square, whatever
            // its own size.
            Rect dst = new Rect(p[i][0], p[i][1], p[i][0] + iconDimen, p[i][1] + iconDimen);
            canvas.drawBitmap(bitmap, src, dst, null);
        }
        return big;
    }

    /**
     * Bounds both width and height by icon_blob_dimension.
     */
    private Bitmap getScaledBitmap(Bitmap icon) {
        return BitmapUtils.createScaledDownBitmap(icon, _maxIconDimension, _maxIconDimension);
    }

    /**
     * onInvalidate is called on the executor thread after a bulk load, not on the thread that
     * registered the listener.
     */
    public interface IconManagerListener {
        void onInvalidate();
    }
}
