package co.dornevex.vader;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import co.dornevex.vader.concurrency.ExecutorUtils;
import co.dornevex.vader.database.FavouriteDb;
import co.dornevex.vader.database.IconDb;
import co.dornevex.vader.database.helper.DatabaseManager;
import co.dornevex.vader.medusa.MedusaClient;
import co.dornevex.vader.medusa.MedusaService;
import co.dornevex.vader.medusa.store.MedusaEventStore;
import co.dornevex.vader.utils.UncaughtExceptionHandler;
import co.dornevex.vader.utils.Utils;

import ch.qos.logback.classic.Level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import to.talk.error.ErrorReporter;
import to.talk.error.config.ErrorReporterConfig;
import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

/**
 * Creates the app-wide parts at start, joins them and hands them out through static getters.
 */
public class VaderApp extends Application {

    private static final Logger _logger = LoggerFactory.getTrimmer(VaderApp.class, "app");

    private static VaderApp _instance;
    private static AppStore _appStore;
    private static FavouritesManager _favouritesManager;
    private static FavouritesImporter _favouritesImporter;
    private static LauncherAppsManager _launcherAppsManager;
    private static IconManager _iconManager;
    private static MedusaService _medusaService;
    /**
     * Settings grid previews by wallpaper name, made once per run.
     */
    private final Map<String, Bitmap> _settingsWallpapers = new ConcurrentHashMap<>();
    /**
     * Set when the favourites import is scheduled, so later calls in this run do not schedule it
     * again before the stored flag is set.
     */
    private boolean _favouritesImportScheduled;

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;

        UncaughtExceptionHandler.getInstance().init();
        // The neo.log files that feedback attaches.
        LoggerFactory.addFileAppender(getFilesDir().getAbsolutePath(), Utils.sLoggingConfig, Level.DEBUG);
        _logger.info("Starting app, version:{}", Utils.getAppVersionInfo(this));

        // Before any database opens: creating favourite.db clears a flag in it.
        _appStore = new AppStore(this);
        ErrorReporter.getInstance().init(this, _appStore,
                new ErrorReporterConfig(Utils.getAppVersionInfo(this), true, false, null));

        DatabaseManager.initialize(this);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        _favouritesManager = new FavouritesManager(new FavouriteDb(databaseManager.getFavouriteDatabase()));
        _favouritesImporter = new FavouritesImporter(this);
        _launcherAppsManager = LauncherAppsManager.getInstance(getPackageManager());
        _iconManager = new IconManager(this, new IconDb(databaseManager.getIconDatabase()), _favouritesManager);
        _medusaService = new MedusaService(new MedusaEventStore(databaseManager.getMedusaDatabase()),
                new MedusaClient(_appStore.getMedusaId()));

        registerPackageChangeReceiver();
    }

    /**
     * Package installs, removals and updates are handed, intent and all, to PackageUpdateService.
     */
    private void registerPackageChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                _logger.debug("Package change:{}", intent);
                context.startService(new Intent(intent).setClass(context, PackageUpdateService.class));
            }
        }, filter);
    }

    public static AppStore getAppStore() {
        return _appStore;
    }

    public static FavouritesManager getFavouritesManager() {
        return _favouritesManager;
    }

    public static FavouritesImporter getFavouritesImporter() {
        return _favouritesImporter;
    }

    public static LauncherAppsManager getLauncherAppsManager() {
        return _launcherAppsManager;
    }

    public static IconManager getIconManager() {
        return _iconManager;
    }

    public static MedusaService getMedusaService() {
        return _medusaService;
    }

    /**
     * The wallpaper asset scaled for a settings grid cell, made on the first call and kept, since
     * the grid asks on every getView. Null when the asset cannot be loaded.
     */
    public static Bitmap getSettingsWallpaper(String wallpaperName) {
        Bitmap bitmap = _instance._settingsWallpapers.get(wallpaperName);
        if (bitmap == null) {
            bitmap = Utils.getScaledBitmapForWallpaper(_instance, wallpaperName,
                    _instance.getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_width),
                    _instance.getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_height));
            if (bitmap != null) {
                _instance._settingsWallpapers.put(wallpaperName, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Called (on the UI thread) whenever the launcher is found to be the default. Until
     * favourites have been imported, it marks the importer initiated at once, so the home screen
     * shows its spinner, and runs the import off the UI thread once the installed apps are
     * loaded, since the import resolves each item against them. The stored flag is set after the
     * import, so it runs once.
     */
    public static void gotSetAsDefault(Context context) {
        if (_appStore.haveFavouritesBeenImported() || _instance._favouritesImportScheduled) {
            return;
        }
        _instance._favouritesImportScheduled = true;
        _favouritesImporter.setIsInitiated(true);
        _logger.info("Set as default, importing favourites once apps are loaded");
        _launcherAppsManager.addListener(new LauncherAppsManager.LauncherAppListener() {
            private boolean _started;

            @Override
            public synchronized void onUpdate() {
                // Listeners added at start are called twice for the first load.
                if (_started) {
                    return;
                }
                _started = true;
                _launcherAppsManager.removeListener(this);
                ExecutorUtils.onAppThread(new Runnable() {
                    @Override
                    public void run() {
                        _favouritesImporter.importFavourites();
                        _appStore.setHaveFavouritesBeenImported(true);
                    }
                });
            }
        });
    }
}
