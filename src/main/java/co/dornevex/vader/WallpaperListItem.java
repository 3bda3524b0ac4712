package co.dornevex.vader;

/**
 * A wallpaper asset name and whether it is the one currently set.
 */
public class WallpaperListItem {

    private final String _wallpaperName;
    private final boolean _set;

    public WallpaperListItem(String wallpaperName, boolean set) {
        _wallpaperName = wallpaperName;
        _set = set;
    }

    public String getWallpaperName() {
        return _wallpaperName;
    }

    public boolean isSet() {
        return _set;
    }
}
