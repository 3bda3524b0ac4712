/*
 * Static helpers: a shared SuggestionClient created on demand, logging settings, wallpapers read
 * from the "wallpapers" asset folder as raw or scaled bitmaps, file names, a count and a list with
 * the stored choice first, whitespace normalization, dp-to-pixel conversion and the app's version
 * name and code from PackageManager.
 */
package co.dornevex.vader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import co.dornevex.vader.SuggestionClient;
import co.dornevex.vader.VaderApp;
import co.dornevex.vader.WallpaperListItem;

import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;
import to.talk.logging.LoggingConfig;

public class Utils {

    private static final Logger _logger = LoggerFactory.getTrimmer(Utils.class, "Utils");
    private static SuggestionClient _suggestionClient;

    public static String logFilePrefix = "neo.log";
    public static String logPattern = "%d{MM-dd HH:mm:ss.SSS}: %.-1level/%marker %logger{15} [%mdc] [%thread]: %msg%n";
    public static String logFileSize = "15 mb";
    /**
     * Built once, when Utils is first loaded, from the three values above.
     */
    public static LoggingConfig sLoggingConfig = new LoggingConfig(logFilePrefix, logPattern, logFileSize);

    public static SuggestionClient getSuggestionClient() {
        // Created on the first call; later calls return the same instance.
        if (_suggestionClient == null) {
            _suggestionClient = new SuggestionClient();
        }
        return _suggestionClient;
    }

    /**
     * If the asset cannot be opened, the stream stays null and decodeStream returns null. The
     * stream is closed once decoded.
     */
    public static Bitmap getBitmapFromWallpaperAsset(Context context, String wallpapername) {
        InputStream is = null;
        try {
            is = context.getAssets().open("wallpapers/" + wallpapername);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            Closeables.closeQuietly(is);
        }
    }

    @Nullable
    public static Bitmap getScaledBitmapForWallpaper(Context context, String wallpapername, int reqWidth, int reqHeight) {
        // When the asset cannot be opened, a warning is logged and a null stream is passed on to
        // BitmapUtils with the requested size.
        InputStream is = null;
        try {
            is = context.getAssets().open("wallpapers/" + wallpapername);
        } catch (IOException e) {
            _logger.warn("Exception while loading wallpaper:{}", wallpapername, e);
        }
        return BitmapUtils.loadFromInputStream(is, reqWidth, reqHeight, context, wallpapername);
    }

    public static String trim(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("\\p{javaSpaceChar}", " ").trim();
    }

    public static String[] getFileNames(Context context, String folderName) {
        // Starts empty so a listing failure returns no names instead of null.
        String[] fileNames = new String[0];
        try {
            fileNames = context.getAssets().list(folderName);
        } catch (IOException e) {
            _logger.warn("Unable to fetch files inside {} folder , Exception : {}", folderName, e);
        }
        return fileNames;
    }

    public static String defaultWallpaper() {
        return "01A.png";
    }

    public static int dpToPx(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses the physical horizontal dpi over DENSITY_DEFAULT (160), rounded: 10 dp at 320 xdpi
        // gives 20 px.
        return Math.round((dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)));
    }

    public static List<WallpaperListItem> getWallpaperListItems(Context context, int noOfWallpapers) {
        List<WallpaperListItem> wallpaperList = new ArrayList<>();
        String[] wallpaperNames = Utils.getFileNames(context, "wallpapers");
        String wallpaper = VaderApp.getAppStore().getWallpaperName();

        // An empty stored name adds every file unselected, in listing order.
        if (wallpaper.equals("")) {
            for (String wallpaperName : wallpaperNames) {
                wallpaperList.add(new WallpaperListItem(wallpaperName, false));
            }
        } else {
            // there is a selected wallpaper
            // check if that wallpaper exists or not and then add to list as selected
            if (Arrays.asList(wallpaperNames).contains(wallpaper)) {
                wallpaperList.add(new WallpaperListItem(wallpaper, true));
            }
            for (String wallpaperName : wallpaperNames) {
                if (!wallpaperName.equals(wallpaper)) {
                    wallpaperList.add(new WallpaperListItem(wallpaperName, false));
                }
            }
        }
        // Zero means no limit; any other count must not exceed the list size, or subList throws,
        // and the result is a view of the full list.
        if (noOfWallpapers != 0) {
            wallpaperList = wallpaperList.subList(0, noOfWallpapers);
        }
        return wallpaperList;
    }

    public static int getCountOfWallpaperItems(Context context) {

        String[] wallpaperNames = Utils.getFileNames(context, "wallpapers");

        return wallpaperNames.length;
    }

    public static String getAppVersion(Context context) {

        String versionName;

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package that cannot be found yields this placeholder instead of an exception.
            versionName = "Unknown version";
        }

        return versionName;
    }

    public static int getAppVersionCode(Context context) {

        int versionCode;

        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = -1;
        }

        return versionCode;
    }

    public static String getAppVersionInfo(Context context) {

        // Joins name and code with a hyphen; when both lookups fail the result is "Unknown
        // version--1".
        return getAppVersion(context) + "-" + getAppVersionCode(context);

    }

}
