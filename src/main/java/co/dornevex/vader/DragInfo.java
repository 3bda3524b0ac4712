package co.dornevex.vader;

import android.view.View;

import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.LauncherItem;

/**
 * The local state of a drag started on the home screen. The item's class follows the source: a
 * LauncherItem from an app row, a Favourite from the favourites grid, a FavouriteFolderItem from a
 * folder popup.
 */
public class DragInfo {
    public enum DragSource {
        FAVOURITE, APP_LIST, FAVOURITE_FOLDER_ITEM
    }

    private final DragSource _src;
    private final Object _item;

    /**
     * @param view the cell the drag started from; no drop target needs it, so it is not kept.
     */
    public DragInfo(DragSource src, View view, Object item) {
        _src = src;
        _item = item;
    }

    public DragSource getSrc() {
        return _src;
    }

    public Object getItem() {
        return _item;
    }

    /**
     * The single app being dragged, or null when a folder favourite is dragged.
     */
    public LauncherItem getLauncherItem() {
        switch (_src) {
            case APP_LIST:
                return (LauncherItem) _item;
            case FAVOURITE:
                Favourite favourite = (Favourite) _item;
                return favourite.isFolder() ? null : favourite.getContent().getLauncherItems().get(0);
            case FAVOURITE_FOLDER_ITEM:
                return ((FavouriteFolderItem) _item).getLauncherItem();
            default:
                return null;
        }
    }
}
