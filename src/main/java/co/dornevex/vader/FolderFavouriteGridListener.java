package co.dornevex.vader;

import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import co.dornevex.vader.FavouriteFolderItem.Type;
import co.dornevex.vader.database.LauncherItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag listener for a folder's grid. While a folder item is dragged, it pads the grid, shows a
 * FILLER placeholder at the hovered half of a cell, and on drop stores the new item order.
 */
public class FolderFavouriteGridListener implements View.OnDragListener {

	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT = 2;

	private final String _favId;
	private final GridView _gridView;
	private final FavouriteFolderAdapter _adapter;
	private final FavouritesManager _favouritesManager;
	private final FolderExitCallback _folderExitCallback;

	// Current grid position and side of the cell under the drag
	private int _currPosition;
	/**
	 * Both are -1 when no cell is under the drag.
	 */
	private int _currSecondaryPosition;

	public interface FolderExitCallback {
		void onFolderExit();
	}

	/**
	 * Folder specfic grid listener
	 * 
	 * @param favId - id of the folder favourite
	 * @param favGridView 
	 * @param favouritesManager 
	 * @param folderExitCallback - Folder fragment callback to pass any folder specfic logic to handle on exit
	 */
	public FolderFavouriteGridListener(String favId, GridView favGridView, FavouritesManager favouritesManager, FolderExitCallback folderExitCallback) {
		this._favId = favId;
		this._gridView = favGridView;
		this._adapter = (FavouriteFolderAdapter) _gridView.getAdapter();
		this._favouritesManager = favouritesManager;
		this._folderExitCallback = folderExitCallback;

	}

	@Override
	public boolean onDrag(View v, DragEvent event) {

		boolean handled = false;

		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			Object localState = event.getLocalState();
			if (localState instanceof DragInfo) {
				DragInfo dragInfo = (DragInfo) localState;

				// Returning false for other drag sources tells the framework this view does not
				// take part in that drag, so it gets no location or drop events for it.
				if (dragInfo.getSrc() == DragInfo.DragSource.FAVOURITE_FOLDER_ITEM) {
					onDragStarted();
					handled = true;
				}
			}
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			_currPosition = -1;
			_currSecondaryPosition = -1;
			handled = true;
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			if (isPositionValid()) {
				_currSecondaryPosition = -1;
				_currPosition = -1;
			}
			// Every exit from the grid calls the folder exit callback, whether or not positions
			// were set.
			if (_folderExitCallback != null) {
				_folderExitCallback.onFolderExit();
			}
			handled = true;
			break;
		case DragEvent.ACTION_DRAG_LOCATION:

			handleDragLocation((int) event.getX(), (int) event.getY());
			handled = true;
			break;
		case DragEvent.ACTION_DROP:
			// The cast relies on the drag having been accepted at start, which happens only for
			// DragInfo local state.
			onDrop((DragInfo) event.getLocalState());
			handled = true;
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			// Padding is removed at the end of every drag, whether it ended in a drop or not.
			removeFolderPaddingItems();
			if (isPositionValid()) {
				_currSecondaryPosition = -1;
				_currPosition = -1;
			}

			handled = true;
			break;
		}

		return handled;
	}

	private void removeFolderPaddingItems() {

		_adapter.setNotifyOnChange(false);
		for(int i = 0; i < _adapter.getCount(); i++) {
			if(_adapter.getItem(i).getType() == Type.PADDING_ITEM) {
				_adapter.remove(_adapter.getItem(i--));
			}
		}
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Pads the folder grid with padding items up to a full columns x rows grid,
	 * where columns is the smallest value whose square holds all elements.
	 */
	private void onDragStarted() {
		// Example: with 5 elements, columns grows to 3 (9 >= 5), rows to 2 (6 >= 5), capacity is
		// 6, and 1 padding item is added. With 0 elements, 1 padding item is added.
		int elements = _gridView.getCount();
		int columns = 1;
		int rows = 1;
		int capacity = 0;

		while(columns * columns < elements) {
			columns++;
		}
		while(columns * rows < elements) {
			rows++;
		}

		capacity = columns * rows;

		int paddingElementsToAdd = capacity - elements;

		// Notifications are suppressed during the batch and sent once at the end.
		_adapter.setNotifyOnChange(false);
		for(int i = 0; i < paddingElementsToAdd; i++) {
			_adapter.add(new FavouriteFolderItem(null, null, Type.PADDING_ITEM));
		}

		_adapter.notifyDataSetChanged();
	}

	/**
	 * Check if previous and current positions are valid
	 * @return
	 */
	private boolean isPositionValid() {

		return _currPosition >= 0 && _currSecondaryPosition >= 0 && _currPosition < _adapter.getCount();
	}

	private void handleDragLocation(int x, int y) {
		int newPosition = _gridView.pointToPosition(x, y);

		// pointToPosition returns a negative value when the point is over no cell.
		if (newPosition >= 0) {
			View currView = getViewAt(newPosition);
			int newSecondaryPosition = getSecondaryPosition(currView, x - currView.getLeft(), y - currView.getTop());

			// The filler moves only when the cell or its half changes, so repeated location events
			// over the same half do nothing.
			if (newPosition != _currPosition) {
				_currPosition = newPosition;
				_currSecondaryPosition = newSecondaryPosition;
				onDragEnterCell(newPosition, newSecondaryPosition);
			}
			else if (newSecondaryPosition != _currSecondaryPosition) {
				_currSecondaryPosition = newSecondaryPosition;
				onDragEnterCell(_currPosition, newSecondaryPosition);
			}
		} else if (_currPosition >= 0 && _currPosition < _adapter.getCount()) {
			_currSecondaryPosition = -1;
			_currPosition = -1;
		}
	}

	/**
	 * Adds the filler icon before or after the dragged position based on secondary position
	 * @param position
	 * @param secondaryPosition
	 */
	private void onDragEnterCell(int position, int secondaryPosition) {

		if(!isPositionValid()) {
			return;
		}

		// Hovering over the cell that already holds the filler leaves it in place.
		boolean isOnFiller = FolderFavouriteGridListener.this._adapter.getItem(position).getType() == FavouriteFolderItem.Type.FILLER ? true : false;

		if (!isOnFiller) {
			switch (secondaryPosition) {
			//Before
			case DIRECTION_LEFT:
				// The old filler is removed first so the grid holds at most one. One removed from
				// before the cell moves the cell back by one.
				int fillerIndex = removeFiller();
				_adapter.insert(new FavouriteFolderItem(null, null, Type.FILLER), fillerIndex >= 0 && fillerIndex < position ? position - 1 : position);
				_adapter.notifyDataSetChanged();
				break;
				//After
			case DIRECTION_RIGHT:
				// The right half of the last cell appends the filler at the end.
				if(position + 1 < _adapter.getCount()) {
					fillerIndex = removeFiller();
					_adapter.insert(new FavouriteFolderItem(null, null, Type.FILLER), fillerIndex >= 0 && fillerIndex < position ? position : position + 1);
				} else if(position + 1 == _adapter.getCount()) {
					removeFiller();
					_adapter.add(new FavouriteFolderItem(null, null, Type.FILLER));
				}
				_adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Replace up the first occurrence of filler icon with selected fav
	 * @param dragInfo
	 */
	private void onDrop(DragInfo dragInfo) {
		FavouriteFolderItem folderItem = getFolderItemFromDraggedInfo(dragInfo);
		_adapter.setNotifyOnChange(false);

		// The dragged item takes the place of the first FILLER. Without a filler, the adapter is
		// unchanged, but the manager is still updated.
		for(int i=0; i < _adapter.getCount(); i++) {
			if(_adapter.getItem(i).getType() == Type.FILLER) {
				_adapter.remove(_adapter.getItem(i));
				_adapter.insert(folderItem, i);
				break;
			}
		}

		updateFavoutiteManager();

		_adapter.notifyDataSetChanged();
	}

	private View getViewAt(int position) {

		return _gridView.getChildAt(position - _gridView.getFirstVisiblePosition());
	}

	/**
	 * Gets either left/right side of the View 
	 * @param v
	 * @param x
	 * @param y
	 * @return direction - DIRECTION_LEFT for the left half, DIRECTION_RIGHT for the right half
	 */
	private int getSecondaryPosition(View v, int x, int y) {

		// The left half, including the exact middle, gives DIRECTION_LEFT. With a width of 100, x =
		// 50 gives LEFT and x = 51 gives RIGHT.
		int halfWidth = v.getWidth() / 2;

		return x <= halfWidth ? DIRECTION_LEFT : DIRECTION_RIGHT;
	}

	/**
	 * Creates favourite folder item from the drag info
	 * @param dragInfo
	 * @return {@link FavouriteFolderItem} 
	 */
	private FavouriteFolderItem getFolderItemFromDraggedInfo(DragInfo dragInfo) {
		FavouriteFolderItem dragItem = (FavouriteFolderItem) dragInfo.getItem();
		// Typed FOLDER_ITEM so that updateFavoutiteManager stores it.
		return new FavouriteFolderItem(dragItem.getId(), dragItem.getLauncherItem(), Type.FOLDER_ITEM);
	}

	/**
	 * Updates the favourite manager with the latest content including newly dropped item
	 */
	private void updateFavoutiteManager() {

		// Only FOLDER_ITEM entries are stored, in adapter order. FILLER and PADDING_ITEM exist
		// only in the view.
		List<LauncherItem> launcherItemList = new ArrayList<>();
		for(int i=0; i < _adapter.getCount(); i++) {
			FavouriteFolderItem folderItem = _adapter.getItem(i);
			if(folderItem.getType() == Type.FOLDER_ITEM) {
				launcherItemList.add(folderItem.getLauncherItem());
			}
		}
		_favouritesManager.updateFavContent(_favId, launcherItemList);
	}

	/**
	 * Removes the first occurence of filler and returns its index, or -1 when there is none
	 */
	private int removeFiller() {

		_adapter.setNotifyOnChange(false);
		for(int i=0; i < _adapter.getCount(); i++) {
			if(_adapter.getItem(i).getType() == Type.FILLER) {
				_adapter.remove(_adapter.getItem(i));
				return i;
			}
		}
		return -1;
	}

}
