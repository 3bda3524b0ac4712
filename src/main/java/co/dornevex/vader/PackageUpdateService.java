/*
 * Runs on the IntentService worker thread to keep the launcher's app state in step with package
 * broadcasts. For every intent, it refreshes the package in the launcher apps manager, then does
 * cleanup or icon loading based on the action.
 */
package co.dornevex.vader;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import co.dornevex.vader.medusa.event.AppInstall;
import co.dornevex.vader.medusa.event.AppUninstall;

public class PackageUpdateService extends IntentService {

    private static final String SERVICE_NAME = "package-update-service";

    public PackageUpdateService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final PackageManager packageManager = getApplicationContext().getPackageManager();
        // A data string of "package:com.example" becomes "com.example".
        final String packageName = intent.getDataString().replace("package:", "");

        VaderApp.getLauncherAppsManager().updatePackage(packageManager, packageName);

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // EXTRA_REPLACING marks a remove or add that is part of an update, so favourites,
            // icons and install reports are left alone. The replaced action reloads the icons
            // instead.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                VaderApp.getFavouritesManager().removePackage(packageName);
                VaderApp.getIconManager().removePackage(packageName);
                // The reported count is the launcher app total after updatePackage has run.
                VaderApp.getMedusaService().report(new AppUninstall(packageName, VaderApp.getLauncherAppsManager().getAll().size()));
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                VaderApp.getIconManager().loadAppIcons(packageName);
                VaderApp.getMedusaService().report(new AppInstall(packageName, VaderApp.getLauncherAppsManager().getAll().size()));
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            VaderApp.getIconManager().loadAppIcons(packageName);
        }
    }
}
