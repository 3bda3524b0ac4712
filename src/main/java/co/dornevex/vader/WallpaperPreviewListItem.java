/*
 * Pairs an entry type with its optional WallpaperPreviewItem for the thumbnail strip; SELECT_PHOTO
 * entries carry null. The adapter uses the enum ordinal as the view type, so the order of the
 * constants matters.
 */
package co.dornevex.vader;

public class WallpaperPreviewListItem {

    public static enum Type {
        WALLPAPER, SELECT_PHOTO
    }

    private WallpaperPreviewItem _wallpaperPreviewItem;
    private Type _type;

    public WallpaperPreviewItem getWallpaperPreviewItem() {
        return _wallpaperPreviewItem;
    }

    public void setWallpaperPreviewItem(WallpaperPreviewItem _wallpaperPreviewItem) {
        this._wallpaperPreviewItem = _wallpaperPreviewItem;
    }

    public Type getType() {
        return _type;
    }

    public void setType(Type _type) {
        this._type = _type;
    }

    public WallpaperPreviewListItem(WallpaperPreviewItem _wallpaperPreviewItem, Type _type) {
        this._wallpaperPreviewItem = _wallpaperPreviewItem;
        this._type = _type;
    }
}
