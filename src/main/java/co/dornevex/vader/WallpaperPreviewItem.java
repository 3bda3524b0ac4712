/*
 * Holds one asset thumbnail: its decoded bitmap, the asset name used to reload it at full size,
 * and a mutable selected flag that the adapter turns into padding and that setPreview rewrites on
 * each tap.
 */
package co.dornevex.vader;

import android.graphics.Bitmap;

public class WallpaperPreviewItem {

    private Bitmap _bitmap;
    private boolean _selected;
    private String _wallpaperName;

    public WallpaperPreviewItem(Bitmap bitmap, String wallpaperName, boolean selected) {
        this._bitmap = bitmap;
        this._selected = selected;
        this._wallpaperName = wallpaperName;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public void setBitmap(Bitmap _bitmap) {
        this._bitmap = _bitmap;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean _selected) {
        this._selected = _selected;
    }

    public String getWallpaperName() {
        return _wallpaperName;
    }

    public void setWallpaperName(String _wallpaperName) {
        this._wallpaperName = _wallpaperName;
    }
}
