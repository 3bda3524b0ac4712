/*
 * Pairs an id and a LauncherItem with a Type, all fixed when the object is built; the Type chooses
 * the row layout in FavouriteFolderAdapter, which reads the LauncherItem only for FOLDER_ITEM
 * rows.
 */
package co.dornevex.vader;

import co.dornevex.vader.database.LauncherItem;

public class FavouriteFolderItem {
    public enum Type {
        FOLDER_ITEM, FILLER, PADDING_ITEM
    }

    private String id;
    private LauncherItem launcherItem;
    private Type type;

    public FavouriteFolderItem(String id, LauncherItem launcherItem, Type type) {
        this.id = id;
        this.launcherItem = launcherItem;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public LauncherItem getLauncherItem() {
        return launcherItem;
    }

    public Type getType() {
        return type;
    }
}
