/*
 * Deletes favourites when a drag that began on a favourite or on an app inside a favourite folder
 * is dropped on the remove entry of the home context menu. onActionDragStarted picks which drags
 * apply by the DragInfo source. onDropAction then reads the same DragInfo and deletes the item
 * through the shared FavouritesManager.
 */
package co.dornevex.vader;

import android.view.DragEvent;

import co.dornevex.vader.customview.ContextMenuView;
import co.dornevex.vader.database.Favourite;

class RemoveDragListener extends HomeContextMenuDragListener {

    private FavouritesManager _favouritesManager;

    public RemoveDragListener(FavouritesManager favManager, ICtxtMenuEndedListener ctxtMenuEndedListener,
                              HomeListAdapter adapter) {

        super(ctxtMenuEndedListener, adapter);
        _favouritesManager = favManager;
    }

    /*
     * This function checks if the item which is being dragged is a fav item or a fav folder item
     */
    @Override
    protected boolean onActionDragStarted(DragEvent event) {
        Object localState = event.getLocalState();
        return localState instanceof DragInfo &&
                (((DragInfo) localState).getSrc() == DragInfo.DragSource.FAVOURITE ||
                        ((DragInfo) localState).getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM);
    }

    @Override
    protected boolean onDropAction(DragEvent event, ContextMenuView removeView) {
        // The cast relies on the local state being a DragInfo, which is the only kind
        // onActionDragStarted accepts.
        DragInfo dragInfo = (DragInfo) event.getLocalState();
        if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE) {

            Favourite favItem = (Favourite) dragInfo.getItem();
            _favouritesManager.delete(favItem.getId());
        } else if(dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM) {

            // A folder item is deleted by id together with its package and activity name, while a
            // top-level favourite is deleted by id alone.
            FavouriteFolderItem favItem = (FavouriteFolderItem) dragInfo.getItem();
            _favouritesManager.delete(favItem.getId(), favItem.getLauncherItem().getPackageName(), favItem.getLauncherItem().getActivityName());
        }
        // Returns true whichever source matched, even when neither branch ran.
        return true;
    }

}
