package co.dornevex.vader;

import android.content.Context;

import java.util.UUID;

import to.talk.error.IErrorReporterStore;
import to.talk.kvstore.BasicKVStore;

/**
 * The launcher's own flags and values, kept across runs. It also keeps the error reporter's data.
 * A fresh store reads: not prompted, welcome screen not finished, no wallpaper chosen (""),
 * favourites not imported.
 */
public class AppStore extends BasicKVStore implements IErrorReporterStore {

    private static final String STORE_NAME = "app_store";
    private static final String KEY_PROMPTED_FOR_DEFAULT = "prompted_for_default";
    private static final String KEY_WELCOME_SCREEN_FINISHED = "welcome_screen_finished";
    private static final String KEY_WALLPAPER_NAME = "wallpaper_name";
    private static final String KEY_FAVOURITES_IMPORTED = "favourites_imported";
    private static final String KEY_MEDUSA_ID = "medusa_id";

    public AppStore(Context context) {
        super(context, STORE_NAME);
    }

    public boolean promptedForDefault() {
        return getBoolean(KEY_PROMPTED_FOR_DEFAULT);
    }

    public void setPromptedForDefault(boolean prompted) {
        putBoolean(KEY_PROMPTED_FOR_DEFAULT, prompted);
    }

    public boolean hasWelcomeScreenFinished() {
        return getBoolean(KEY_WELCOME_SCREEN_FINISHED);
    }

    public void setWelcomeScreenFinished() {
        putBoolean(KEY_WELCOME_SCREEN_FINISHED, true);
    }

    /**
     * The asset name of the chosen wallpaper, or "" when none is chosen (or a picked photo is
     * set).
     */
    public String getWallpaperName() {
        String wallpaperName = getString(KEY_WALLPAPER_NAME);
        return wallpaperName == null ? "" : wallpaperName;
    }

    public void setWallpaperName(String wallpaperName) {
        putString(KEY_WALLPAPER_NAME, wallpaperName);
    }

    public boolean haveFavouritesBeenImported() {
        return getBoolean(KEY_FAVOURITES_IMPORTED);
    }

    public void setHaveFavouritesBeenImported(boolean imported) {
        putBoolean(KEY_FAVOURITES_IMPORTED, imported);
    }

    /**
     * This install's id for the events server: generated on the first call and kept from then
     * on.
     */
    public synchronized String getMedusaId() {
        String medusaId = getString(KEY_MEDUSA_ID);
        if (medusaId == null) {
            medusaId = UUID.randomUUID().toString();
            putString(KEY_MEDUSA_ID, medusaId);
        }
        return medusaId;
    }
}
