/*
 * Runs drag and drop over the favourites GridView: it turns the pointer into a target cell and a
 * zone within that cell, shows feedback, and writes the drop to FavouritesManager.
 * handleDragLocation tracks the cell in _currPosition and the zone in _currSecondaryPosition (1
 * left, 2 right, 3 centre). Entering the centre highlights the cell at once. Entering a side
 * starts a 250 ms timer, and when it finishes a FILLER row is inserted beside the cell as a gap
 * preview. On drop, the zone chooses before, after, or into a folder with the target, and drops
 * with no valid cell go through dropOnPadding. After a drop, or after a drag that ends without
 * success, the adapter is reloaded from the stored favourites, which discards filler and highlight
 * state.
 */
package co.dornevex.vader;

import android.os.CountDownTimer;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.LauncherItem;

import java.util.ArrayList;
import java.util.List;

public class FavouriteGridListener implements View.OnDragListener{
    /**
     * Hover time, in milliseconds, before a side zone opens a filler gap.
     */
    private static final int DRAG_ENTER_COUNTDOWN_MILLIS = 250;

    private FavouriteAdapter _favAdapter;
    private FavouritesManager _favouritesManager;
    private DragEnterCountDown _dragEnterCountDown;
    private GridView _gridView;

    /**
     * Adapter index of the cell under the pointer, or -1 when there is none; this field and the
     * next are the state shared by the drag handlers and the timer.
     */
    private int _currPosition;
    /**
     * Zone within that cell as returned by getSecondaryPosition (1, 2 or 3), or -1.
     */
    private int _currSecondaryPosition;

    public FavouriteGridListener(GridView favGridView, FavouritesManager favouritesManager) {
        super();
        _dragEnterCountDown = new DragEnterCountDown(DRAG_ENTER_COUNTDOWN_MILLIS);
        _gridView = favGridView;
        // The grid must already have its FavouriteAdapter, since the adapter is read and cast only
        // once, here.
        _favAdapter = (FavouriteAdapter)favGridView.getAdapter();
        _favouritesManager = favouritesManager;
    }

    @Override
    public boolean onDrag(View favGrid, DragEvent event) {
        boolean retValue = false;
        switch (event.getAction()) {
            // Returning true only for the three known sources signs this view up for the rest of
            // the drag; for any other local state it gets no location or drop events.
            case DragEvent.ACTION_DRAG_STARTED:
                // Determine if this View can accept the dragged data
                if (event.getLocalState() instanceof DragInfo) {
                    DragInfo info = (DragInfo)event.getLocalState();
                    if (info.getSrc() == DragInfo.DragSource.FAVOURITE
                            || info.getSrc() == DragInfo.DragSource.APP_LIST
                            || info.getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM) {
                        retValue = true;
                    }
                }
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                // Reset so the first location event counts as a change of cell and runs the enter
                // hooks.
                _currPosition = -1;
                _currSecondaryPosition = -1;
                retValue = true;
                break;

            case DragEvent.ACTION_DROP:
                if (isPositionValid()) {
                    // The timer is cancelled first so that a pending filler insert can't fire
                    // after the drop has been handled.
                    _dragEnterCountDown.cancel();
                    onDrop(_currPosition, _currSecondaryPosition, (DragInfo)event.getLocalState());
                    // Clears the target's feedback before the reload below rebuilds the list.
                    onDragExitCell(_currPosition);
                    onDragExitCell(_currPosition, _currSecondaryPosition);

                    _currSecondaryPosition = -1;
                    _currPosition = -1;
                } else {
                    // No tracked cell, for example when the pointer is over empty grid space.
                    onDrop((DragInfo)event.getLocalState());
                }

                // Rebuilt from the stored favourites, so the grid shows the order that the manager
                // calls produced, with no filler or highlight.
                reloadFavouriteList();
                // Returns true.
                retValue = true;
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                if (isPositionValid()) {
                    _dragEnterCountDown.cancel();
                    onDragExitCell(_currPosition, _currSecondaryPosition);

                    // Cleared before the cell exit, so it sees an invalid position and removes any
                    // filler, which no reload follows when the drop lands on another view.
                    int temp = _currPosition;
                    _currSecondaryPosition = -1;
                    _currPosition = -1;
                    onDragExitCell(temp);
                }
                retValue = true;
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // Cleans up when the drag ends while a cell is still tracked.
                if (isPositionValid()) {
                    _dragEnterCountDown.cancel();
                    onDragExitCell(_currPosition);
                    onDragExitCell(_currPosition, _currSecondaryPosition);

                    _currSecondaryPosition = -1;
                    _currPosition = -1;
                }
                // When no drop succeeded, the list is reloaded to clear any filler still in it.
                if (!event.getResult()) {
                    reloadFavouriteList();
                }
                retValue = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                handleDragLocation((int)event.getX(), (int)event.getY());
                retValue = true;
                break;
            default:
                break;
        }

        return retValue;
    }

    /**
     * The upper bound is checked on every call because inserting or removing a filler changes
     * getCount.
     */
    private boolean isPositionValid() {
        return _currPosition >= 0
                && _currSecondaryPosition >= 0
                && _currPosition < _favAdapter.getCount();
    }

    private void handleDragLocation(int x, int y) {
        // pointToPosition gives -1 over gaps and empty space, which leads to the else branch.
        int position = _gridView.pointToPosition(x, y);
        if (position >= 0) {
            // Coordinates local to the cell decide the zone. For example, a 100x100 cell at left
            // 200 with x = 290 gives rel_x 90, which is past xMax 80 and >= 50, so zone 2.
            View dragOverView = getViewAt(position);
            int secondaryPosition = getSecondaryPosition(dragOverView,
                    x - dragOverView.getLeft(),
                    y - dragOverView.getTop());
            if (position != _currPosition) {

                // State is updated before the hooks run because each hook checks isPositionValid
                // against the new values; the exit hooks are handed the old indices explicitly.
                int temp = _currPosition;
                int tempSec = _currSecondaryPosition;
                _currPosition = position;
                _currSecondaryPosition = secondaryPosition;

                // The old cell is exited only if it was a real index that is still inside the
                // adapter.
                if (temp >= 0 && temp < _favAdapter.getCount() && tempSec >= 0) {
                    onDragExitCell(temp);
                    onDragExitCell(temp, tempSec);
                }
                onDragEnterCell(position);
                onDragEnterCell(position, secondaryPosition);
            } else if (secondaryPosition != _currSecondaryPosition) {
                int temp = _currSecondaryPosition;
                _currSecondaryPosition = secondaryPosition;
                if (temp >= 0) {
                    onDragExitCell(_currPosition, temp);
                }
                onDragEnterCell(_currPosition, secondaryPosition);
            }
        } else {
            // State is cleared before the exit hooks so that onDragExitCell(prevPosition) sees an
            // invalid position and removes any filler.
            if (_currPosition >= 0 && _currPosition < _favAdapter.getCount()) {
                int prevPosition = _currPosition;
                int prevSecondaryPosition = _currSecondaryPosition;
                _currSecondaryPosition = -1;
                _currPosition = -1;
                onDragExitCell(prevPosition);
                onDragExitCell(prevPosition, prevSecondaryPosition);
            }
        }
    }

    private void onDragEnterCell(int position) {
    }

    /**
     * The centre highlights at once, while a side zone restarts the countdown, so a gap appears
     * only after the pointer rests in a side zone for the full delay. Filler rows get no feedback.
     */
    private void onDragEnterCell(int position, int secondaryPosition) {
        if (isPositionValid()
                && _favAdapter.getItem(position).type !=
                    FavouriteListItem.Type.FILLER) {
            switch (secondaryPosition) {
                case 3:
                    removeFiller();
                    _favAdapter.getItem(position).shouldHighlight = true;
                    _favAdapter.notifyDataSetChanged();
                    break;
                case 2:
                case 1:
                    _dragEnterCountDown.cancel();
                    _dragEnterCountDown.start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs from the timer using the indices current at that moment. Zone 1 inserts a filler at the
     * cell's index, so over index 4 the filler takes index 4 and the favourite moves to 5; zone 2
     * inserts after the cell, but on the last cell adds nothing because position+1 equals
     * getCount.
     */
    private void onDragEnterCellDelayed(int position, int secondaryPosition) {
        if (isPositionValid()
                && _favAdapter.getItem(position).type !=
                    FavouriteListItem.Type.FILLER) {
            switch (secondaryPosition) {
                default:
                case 3:
                    break;
                case 2:
                    removeFiller();
                    if (position + 1 < _favAdapter.getCount()) {
                        _favAdapter.insert(new FavouriteListItem(null,
                                                FavouriteListItem.Type.FILLER),
                                position + 1);
                    }
                    _favAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    removeFiller();
                    _favAdapter.insert(new FavouriteListItem(null,
                                                FavouriteListItem.Type.FILLER),
                            position);
                    _favAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Removes the filler when the tracked position is invalid or the given cell is itself a
     * filler. Moving off a gap or off the grid closes it, while moving between favourites leaves
     * it for the zone hooks.
     */
    private void onDragExitCell(int position) {
        if (!isPositionValid()
                || _favAdapter.getItem(position).type ==
                FavouriteListItem.Type.FILLER) {
            removeFiller();
            _favAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the centre zone sets a highlight, so only the centre zone clears one.
     */
    private void onDragExitCell(int position, int secondaryPosition) {
        if (isPositionValid() && secondaryPosition == 3) {
            _favAdapter.getItem(position).shouldHighlight = false;
            _favAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Zone 1 places the item before the target, 2 after it, and 3 into a folder with it; a drop on
     * a filler row is placed relative to its neighbours.
     */
    private void onDrop(int position, int secondaryPosition, DragInfo dragInfo) {
        FavouriteListItem item = _favAdapter.getItem(position);
        if (item.type == FavouriteListItem.Type.FILLER) {
            dropOnFiller(position, dragInfo);
        } else if (item.type == FavouriteListItem.Type.FAVOURITE_ITEM) {
            switch (secondaryPosition) {
                case 1:
                    dropOnLauncherItemLeft(position, dragInfo);
                    break;
                case 2:
                    dropOnLauncherItemRight(position, dragInfo);

                    break;
                case 3:
                    dropOnLauncherItemAsFolder(position, dragInfo);
                    break;
                default:
                    break;
            }
        }
    }

    private void onDrop(DragInfo dragInfo) {
        dropOnPadding(dragInfo);
    }

    /**
     * GridView children cover only the visible rows, so the adapter position is offset by the
     * first visible one; position 12 with first visible 8 is child 4.
     */
    private View getViewAt(int position) {
        return _gridView.getChildAt(position - _gridView.getFirstVisiblePosition());
    }

    // 3 = centre of the cell, 2 = right half, 1 = left half
    private int getSecondaryPosition(View v, int rel_x, int rel_y) {
        // The centre is the middle 60% on both axes. For a 100x100 cell, x and y both within
        // 20..80 give 3; otherwise x >= 50 gives 2 and a smaller x gives 1.
        int height = v.getHeight();
        int width = v.getWidth();
        int yMin = (int)(0.2 * height);
        int yMax = (int)(0.8 * height);
        int xMin = (int)(0.2 * width);
        int xMax = (int)(0.8 * width);

        if (rel_x >= xMin && rel_x <= xMax
                && rel_y >= yMin && rel_y <= yMax) {
            return 3;
        } else if (rel_x >= width / 2) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * App-list items are added before the target, existing favourites take the target's order, and
     * folder items are deleted from their folder and then added before the target.
     */
    private void dropOnLauncherItemLeft(int position, DragInfo dragInfo) {
        FavouriteListItem targetLauncher = _favAdapter.getItem(position);

        if (dragInfo.getSrc() == DragInfo.DragSource.APP_LIST) {
            LauncherItem launcherItem = (LauncherItem) dragInfo.getItem();
            _favouritesManager.addBefore(launcherItem.getPackageName(),
                    launcherItem.getActivityName(),
                    targetLauncher.favourite.getId());
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE){
            Favourite favourite = (Favourite) dragInfo.getItem();
            _favouritesManager.reOrder(favourite.getId(), targetLauncher.favourite.getOrder());
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM) {
            FavouriteFolderItem folderItem = (FavouriteFolderItem)dragInfo.getItem();
            _favouritesManager.delete(folderItem.getId(),
                    folderItem.getLauncherItem().getPackageName(),
                    folderItem.getLauncherItem().getActivityName());
            _favouritesManager.addBefore(folderItem.getLauncherItem().getPackageName(),
                    folderItem.getLauncherItem().getActivityName(),
                    targetLauncher.favourite.getId());
        }
    }

    private void dropOnLauncherItemRight(int position, DragInfo dragInfo) {
        FavouriteListItem targetLauncher = _favAdapter.getItem(position);

        if (dragInfo.getSrc() == DragInfo.DragSource.APP_LIST) {
            LauncherItem launcherItem = (LauncherItem) dragInfo.getItem();
            _favouritesManager.addAfter(launcherItem.getPackageName(),
                    launcherItem.getActivityName(),
                    targetLauncher.favourite.getId());
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE){
            Favourite favourite = (Favourite) dragInfo.getItem();
            // order + 1 asks for the slot just after the target; a target with order 3 gives order
            // 4.
            _favouritesManager.reOrder(favourite.getId(), targetLauncher.favourite.getOrder() + 1);
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM) {
            FavouriteFolderItem folderItem = (FavouriteFolderItem)dragInfo.getItem();
            _favouritesManager.delete(folderItem.getId(),
                    folderItem.getLauncherItem().getPackageName(),
                    folderItem.getLauncherItem().getActivityName());
            _favouritesManager.addAfter(folderItem.getLauncherItem().getPackageName(),
                    folderItem.getLauncherItem().getActivityName(),
                    targetLauncher.favourite.getId());
        }
    }

    /**
     * Same three sources as the side drops, but the dragged item is combined with the target into
     * a folder.
     */
    private void dropOnLauncherItemAsFolder(int position, DragInfo dragInfo) {
        FavouriteListItem targetLauncher = _favAdapter.getItem(position);

        if (dragInfo.getSrc() == DragInfo.DragSource.APP_LIST) {
            LauncherItem launcherItem = (LauncherItem) dragInfo.getItem();
            _favouritesManager.addAsFolder(launcherItem.getPackageName(),
                    launcherItem.getActivityName(),
                    targetLauncher.favourite.getId());
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE){
            Favourite favourite = (Favourite) dragInfo.getItem();
            _favouritesManager.moveToFolder(favourite, targetLauncher.favourite.getId());
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM) {
            FavouriteFolderItem folderItem = (FavouriteFolderItem)dragInfo.getItem();
            _favouritesManager.delete(folderItem.getId(),
                            folderItem.getLauncherItem().getPackageName(),
                            folderItem.getLauncherItem().getActivityName());
            _favouritesManager.addAsFolder(folderItem.getLauncherItem().getPackageName(),
                            folderItem.getLauncherItem().getActivityName(),
                            targetLauncher.favourite.getId());
        }
    }

    /**
     * A filler stands for a gap, so the drop is placed after the cell before it. At index 0 it
     * goes before the next favourite, or is added plainly when no favourite follows, while a moved
     * favourite goes through moveToFirst.
     */
    private void dropOnFiller(int position, DragInfo dragInfo) {
        if (dragInfo.getSrc() == DragInfo.DragSource.APP_LIST) {
            if (position > 0) {
                dropOnLauncherItemRight(position - 1, dragInfo);
            } else if (position == 0) {
                if (_favAdapter.getItem(position + 1).type
                        == FavouriteListItem.Type.FAVOURITE_ITEM) {
                    dropOnLauncherItemLeft(position + 1, dragInfo);
                } else {
                    LauncherItem launcherItem = (LauncherItem) dragInfo.getItem();
                    _favouritesManager.add(launcherItem.getPackageName(),
                            launcherItem.getActivityName());
                }
            }
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE) {
            if (position > 0) {
                dropOnLauncherItemRight(position - 1, dragInfo);
            } else if (position == 0) {
                Favourite favourite = (Favourite) dragInfo.getItem();
                _favouritesManager.moveToFirst(favourite);
            }
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM) {
            if (position > 0) {
                dropOnLauncherItemRight(position - 1, dragInfo);
            } else if (position == 0) {
                if (_favAdapter.getItem(position + 1).type
                        == FavouriteListItem.Type.FAVOURITE_ITEM) {
                    dropOnLauncherItemLeft(position + 1, dragInfo);
                } else {
                    FavouriteFolderItem folderItem = (FavouriteFolderItem) dragInfo.getItem();
                    _favouritesManager.delete(folderItem.getId(),
                            folderItem.getLauncherItem().getPackageName(),
                            folderItem.getLauncherItem().getActivityName());
                    _favouritesManager.add(folderItem.getLauncherItem().getPackageName(),
                            folderItem.getLauncherItem().getActivityName());
                }
            }
        }
    }

    /**
     * Handles drops with no valid cell: app-list and folder items go through add, and existing
     * favourites go through moveToLast.
     */
    private void dropOnPadding(DragInfo dragInfo) {
        if (dragInfo.getSrc() == DragInfo.DragSource.APP_LIST) {
            LauncherItem launcherItem = (LauncherItem) dragInfo.getItem();
            _favouritesManager.add(launcherItem.getPackageName(), launcherItem.getActivityName());
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE) {
            Favourite favourite = (Favourite) dragInfo.getItem();
            _favouritesManager.moveToLast(favourite);
        } else if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM) {
            FavouriteFolderItem folderItem = (FavouriteFolderItem)dragInfo.getItem();
            _favouritesManager.delete(folderItem.getId(),
                    folderItem.getLauncherItem().getPackageName(),
                    folderItem.getLauncherItem().getActivityName());
            _favouritesManager.add(folderItem.getLauncherItem().getPackageName(),
                    folderItem.getLauncherItem().getActivityName());
        }
    }

    private void reloadFavouriteList() {
        _favAdapter.reload(convertToFavouriteListItem(
                                VaderApp.getFavouritesManager().getAll()));
    }

    /**
     * Only the first filler is removed, and the loop stops because remove shifts the later
     * indices. Notification is left off so callers can combine this with their own insert and send
     * one notifyDataSetChanged.
     */
    private void removeFiller() {
        _favAdapter.setNotifyOnChange(false);
        for (int i = 0; i < _favAdapter.getCount(); i++) {
            if (_favAdapter.getItem(i).type == FavouriteListItem.Type.FILLER) {
                _favAdapter.remove(_favAdapter.getItem(i));
                break;
            }
        }
    }

    /**
     * Every stored favourite becomes a FAVOURITE_ITEM row with highlight off, so fillers exist
     * only between reloads.
     */
    public List<FavouriteListItem> convertToFavouriteListItem(List<Favourite> list) {
        List<FavouriteListItem> items = new ArrayList<>(list.size());
        for (Favourite f : list) {
            items.add(new FavouriteListItem(f, FavouriteListItem.Type.FAVOURITE_ITEM));
        }

        return items;
    }

    /**
     * A one-shot delay: the interval equals the duration and only onFinish acts. It reads the
     * fields when it fires, so if the pointer has moved, the delayed hook runs for the new cell
     * and zone.
     */
    class DragEnterCountDown extends CountDownTimer {
        public DragEnterCountDown(long millisInFuture) {
            super(millisInFuture, millisInFuture);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (isPositionValid()) {
                onDragEnterCellDelayed(_currPosition, _currSecondaryPosition);
            }
        }
    }
}
