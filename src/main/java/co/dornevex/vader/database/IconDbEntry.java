/*
 * Pairs an id with an icon bitmap; IconDb writes each pair as one row, with the bitmap compressed
 * to PNG.
 */
package co.dornevex.vader.database;

import android.graphics.Bitmap;

public class IconDbEntry {
    private String id;
    private Bitmap icon;

    public IconDbEntry(String id, Bitmap icon) {
        this.id = id;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
