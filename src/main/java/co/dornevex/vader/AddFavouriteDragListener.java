package co.dornevex.vader;

import android.view.DragEvent;

import co.dornevex.vader.customview.ContextMenuView;
import co.dornevex.vader.database.LauncherItem;

/**
 * Drop target that adds an app dragged from an app row to the end of the favourites.
 */
class AddFavouriteDragListener extends HomeContextMenuDragListener {

    private FavouritesManager _favouritesManager;

    public AddFavouriteDragListener(FavouritesManager favManager, ICtxtMenuEndedListener ctxtMenuEndedListener,
                                    HomeListAdapter adapter) {

        super(ctxtMenuEndedListener, adapter);
        _favouritesManager = favManager;
    }

    @Override
    protected boolean onActionDragStarted(DragEvent event) {
        Object localState = event.getLocalState();
        return localState instanceof DragInfo && ((DragInfo) localState).getSrc() == DragInfo.DragSource.APP_LIST;
    }

    /**
     * FavouritesManager.add does nothing for an app that already is a favourite.
     */
    @Override
    protected boolean onDropAction(DragEvent event, ContextMenuView addFavView) {
        LauncherItem launcherItem = (LauncherItem) ((DragInfo) event.getLocalState()).getItem();
        _favouritesManager.add(launcherItem.getPackageName(), launcherItem.getActivityName());
        return true;
    }

}
