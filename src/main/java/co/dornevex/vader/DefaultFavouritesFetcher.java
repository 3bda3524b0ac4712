package co.dornevex.vader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import co.dornevex.vader.database.FavouriteContent;
import co.dornevex.vader.database.LauncherItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Default favourites when no previous launcher layout can be imported: the device's apps for a
 * few common actions (phone, contacts, messages, browser, camera), in that order. An action that
 * resolves to no app gives no favourite.
 */
public class DefaultFavouritesFetcher {

    /**
     * Package of the system's chooser, which is what an action resolves to when several apps
     * handle it and none is the default.
     */
    private static final String SYSTEM_PACKAGE = "android";

    private final PackageManager _packageManager;

    public DefaultFavouritesFetcher(PackageManager packageManager) {
        _packageManager = packageManager;
    }

    public List<ImportedFavourite> getFavourites() {
        List<ImportedFavourite> favourites = new ArrayList<>();
        for (Intent intent : getDefaultIntents()) {
            ResolveInfo resolveInfo = resolve(intent);
            if (resolveInfo != null) {
                LauncherItem launcherItem = new LauncherItem(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                // Like a single imported app: untitled content holding one item.
                favourites.add(new ImportedFavourite(new FavouriteContent("", Arrays.asList(launcherItem))));
            }
        }
        return favourites;
    }

    /**
     * The default app for the intent, or, when the system would ask, the first app that handles
     * it. Null when no app handles it.
     */
    private ResolveInfo resolve(Intent intent) {
        ResolveInfo resolveInfo = _packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }
        if (SYSTEM_PACKAGE.equals(resolveInfo.activityInfo.packageName)) {
            List<ResolveInfo> resolveInfos = _packageManager.queryIntentActivities(intent, 0);
            resolveInfo = resolveInfos.isEmpty() ? null : resolveInfos.get(0);
        }
        return resolveInfo;
    }

    private List<Intent> getDefaultIntents() {
        return Arrays.asList(
                new Intent(Intent.ACTION_DIAL),
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CONTACTS),
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MESSAGING),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }
}
