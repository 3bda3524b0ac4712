package co.dornevex.vader;

import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.FavouriteDb;
import co.dornevex.vader.database.LauncherItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages favourites. 
 *
 */
public class FavouritesManager {

	private FavouriteDb _favouriteDb;

	/**
	 * Readers iterate a snapshot of a copy-on-write list, so a reload during iteration does not
	 * throw ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<Favourite> _favouriteList = new CopyOnWriteArrayList<Favourite>();

	private List<FavouriteManagerListener> _listeners = Collections.synchronizedList(new ArrayList<FavouriteManagerListener>());

	private static final String DEFAULT_FAVOURITE_NAME = "";

	public interface FavouriteManagerListener {
		void onChange();
	}

	public FavouritesManager(FavouriteDb favouriteDb) {
		this._favouriteDb = favouriteDb;
		update();
	}

	/**
	 * Reloads the in-memory favourite list from the database.
	 */
	public void update() {

		// The lock only serializes concurrent reloads. Readers that don't lock iterate whatever
		// snapshot is current at that moment.
		synchronized (_favouriteList) {
			_favouriteList.clear();
			_favouriteList.addAll(_favouriteDb.getAll());
		}
	}

	public List<Favourite> getAll() {
		// The clone is a new list, so callers can change it without touching the manager's list.
		// The Favourite objects inside are still shared.
		return (List<Favourite>) _favouriteList.clone();
	}
	/**
	 * Renames the favourite item label
	 * 
	 * @param favouriteId
	 * @param label
	 *            - New label to be set
	 * @return - true if rename was successful else false
	 */
	public boolean rename(String favouriteId, String label) {
		Favourite favourite = get(favouriteId);
		boolean status = false;

		if(favourite != null) {
			status = _favouriteDb.rename(favourite, label);
			updateFavouriteListAndFireListeners();
		}

		return status;
	}

	/**
	 * Adds a list of favourites one after the other contiguously from order
	 * 
	 * @param favoutiteList
	 * @return
	 */
	public int addFavourites(List<Favourite> favoutiteList) {
		// New favourites get orders after the current maximum. With a max order of 4 and three
		// accepted favourites, they get 5, 6 and 7. Skipped entries consume no order value.
		int order = _favouriteDb.getMaxOrder();
		++order;

		List<Favourite> favouritesAddedToFavList = new ArrayList<Favourite>();

		for (Favourite favourite : favoutiteList) {
			// Folders are never deduplicated. A non-folder is skipped when its item is already a
			// non-folder favourite, including one added earlier in this same call.
			if (!favourite.isFolder() && checkIfPresentInFavourite(favourite.getContent().getLauncherItems().get(0))) {
				continue;
			}
			if (favourite.isFolder()) {
				setDefaultFolderLabelIfEmpty(favourite);
			}
			String favouriteId = _favouriteDb.generateId();
			favourite.setId(favouriteId);
			favourite.setOrder(order++);
			// Added to memory right away so the duplicate check above sees earlier items of this
			// call. The list is reloaded from the db afterwards anyway.
			_favouriteList.add(favourite);
			favouritesAddedToFavList.add(favourite);
		}
		int addedCount = _favouriteDb.insertOrReplaceFavourites(favouritesAddedToFavList);

		updateFavouriteListAndFireListeners();
		// The count is the one reported by the db insert, not the number of favourites accepted
		// above.
		return addedCount;

	}

	public boolean moveToFolder(Favourite dragDropFolderItem, String folderFavouriteId) {
		Favourite folderFavourite = get(folderFavouriteId);
		boolean status = false;

		if(folderFavourite != null) {
			// A null or empty folder label is replaced with DEFAULT_FAVOURITE_NAME before the db
			// change.
			setDefaultFolderLabelIfEmpty(folderFavourite);

			status = _favouriteDb.moveToFolder(dragDropFolderItem, folderFavourite);
			updateFavouriteListAndFireListeners();
		}
		return status;
	}


	public boolean addAsFolder(String packageName, String activityName, String targetFavouriteId) {
		Favourite targetFavourite = get(targetFavouriteId);
		boolean status = false;

		if(targetFavourite != null) {
			setDefaultFolderLabelIfEmpty(targetFavourite);

			status = _favouriteDb.addAsFolder(packageName, activityName, targetFavourite);
			updateFavouriteListAndFireListeners();
		}
		return status;
	}

	/**
	 * Re-order an app
	 * 
	 * @param uid
	 * @param newOrder
	 */
	public void reOrder(String uid, int newOrder) {

		_favouriteDb.reOrder(uid, newOrder);
		updateFavouriteListAndFireListeners();
	}

	/**
	 * Adds an app at the end of ordering
	 * 
	 * @param packageName
	 * @param activityName
	 * @return
	 */
	public Favourite add(String packageName, String activityName) {
		Favourite fav = null;
		LauncherItem launcherItem = new LauncherItem(packageName, activityName);
		// Returns null when the app is already a non-folder favourite. Listeners fire only when
		// something was added.
		if (!checkIfPresentInFavourite(launcherItem)) {
			fav = _favouriteDb.add(launcherItem);
			updateFavouriteListAndFireListeners();
		}
		return fav;
	}

	/**
	 * Adds app before the specified targetFavId
	 * 
	 * @param packageName
	 * @param activityName
	 * @param targetFavId
	 * @return
	 */
	public Favourite addBefore(String packageName, String activityName, String targetFavId) {
		Favourite f = get(targetFavId);
		LauncherItem launcherItem = new LauncherItem(packageName, activityName);
		Favourite newFav = null;
		// When the target id is unknown, nothing is added and null is returned without reloading
		// the list or firing listeners.
		if (f != null && !checkIfPresentInFavourite(launcherItem)) {
			newFav = _favouriteDb.add(new LauncherItem(packageName, activityName));
			if (f == null || newFav == null)
				return null;
			Favourite addedFavourite = _favouriteDb.addBefore(f, newFav);
			updateFavouriteListAndFireListeners();
			return addedFavourite;
		}
		return null;
	}

	/**
	 * Adds app after the specified targetFavId
	 * 
	 * @param packageName
	 * @param activityName
	 * @param targetFavId
	 * @return
	 */
	public Favourite addAfter(String packageName, String activityName, String targetFavId) {
		Favourite f = get(targetFavId);
		LauncherItem launcherItem = new LauncherItem(packageName, activityName);
		Favourite newFav = null;
		if (f != null && !checkIfPresentInFavourite(launcherItem)) {
			newFav = _favouriteDb.add(new LauncherItem(packageName, activityName));
			if (f == null || newFav == null)
				return null;
			Favourite addedFavourite = _favouriteDb.addAfter(f, newFav);
			updateFavouriteListAndFireListeners();
			return addedFavourite;
		}
		return null;
	}

	/**
	 * Update Favourite bubble with the given content
	 * 
	 * @param favId
	 * @param launcherItemList
	 */
	public void updateFavContent(String favId, List<LauncherItem> launcherItemList) {
		Favourite f = get(favId);
		//Make sure favourite still exists in the database
		if (f != null) {
			_favouriteDb.updateFavContent(f, launcherItemList);
			updateFavouriteListAndFireListeners();
		}
	}


	/**
	 * Move to first
	 * 
	 * @param firstfav
	 */
	public void moveToFirst(Favourite firstfav) {

		// Order 0 puts the favourite first. moveToLast instead uses the max order plus one, so
		// with a max of 7 it gets 8.
		_favouriteDb.reOrder(firstfav.getId(), 0);
		updateFavouriteListAndFireListeners();
	}

	/**
	 * Update the last app to position last
	 * 
	 * @param lastfav
	 */
	public void moveToLast(Favourite lastfav) {

		int order = _favouriteDb.getMaxOrder() + 1;
		_favouriteDb.reOrder(lastfav.getId(), order);
		updateFavouriteListAndFireListeners();
	}

	/**
	 * Delete the app from favourites
	 * 
	 * @param favId
	 * @param packageName
	 * @param activityName
	 * @return
	 */
	public boolean delete(String favId, String packageName, String activityName) {
		Favourite favourite = get(favId);
		boolean status = false;

		if(favourite != null) {
			status = _favouriteDb.delete(favourite, packageName, activityName);
			updateFavouriteListAndFireListeners();
		}

		return status;
	}

	/**
	 * Delete the Favourite item from db
	 * 
	 * @param favId
	 *            - To be deleted Favourite id
	 * @return
	 */
	public boolean delete(String favId) {
		boolean result = _favouriteDb.delete(favId);
		updateFavouriteListAndFireListeners();
		return result;
	}

	/**
	 * Package names match ignoring case. A single-item favourite is deleted whole, while a
	 * multi-item favourite loses only the matching items. The loop runs over a snapshot, so db
	 * deletes don't disturb it, and the list is reloaded once at the end.
	 */
	public synchronized void removePackage(String packageName) {

		for(Favourite favourite : _favouriteList) {
			for(LauncherItem launcherItem : favourite.getContent().getLauncherItems()) {
				if(launcherItem.getPackageName().equalsIgnoreCase(packageName)) {
					if(favourite.getContent().getLauncherItems().size() == 1) {

						_favouriteDb.delete(favourite.getId());
					}
					else {
						_favouriteDb.delete(favourite, launcherItem.getPackageName(), launcherItem.getActivityName());
					}
				}
			}
		}

		updateFavouriteListAndFireListeners();
	}

	public void addListener(FavouriteManagerListener l) {

		_listeners.add(l);
	}

	public void removeListener(FavouriteManagerListener l) {

		_listeners.remove(l);
	}

	/**
	 * Linear search of the in-memory list. Returns null when no favourite has this id.
	 */
	public Favourite get(String id) {
		for (Favourite favourite : _favouriteList) {
			if (favourite.getId().equals(id)) {
				return favourite;
			}
		}
		return null;
	}

	/**
	 * Only non-folder favourites count, compared by their first launcher item. An app that is only
	 * inside a folder is not treated as present.
	 */
	private boolean checkIfPresentInFavourite(LauncherItem launcherItem) {
		boolean bubbleAlreadyPresent = false;
		for (Favourite favourite : _favouriteList) {
			if (!favourite.isFolder()) {
				if (launcherItem.equals(favourite.getContent().getLauncherItems().get(0))) {
					bubbleAlreadyPresent = true;
					break;
				}
			}
		}

		return bubbleAlreadyPresent;
	}


	/**
	 * Every change reloads the list from the db before notifying, so listeners see the stored
	 * state.
	 */
	private void updateFavouriteListAndFireListeners() {

		update();
		fireOnChangeListeners();
	}

	private void fireOnChangeListeners() {

		for (FavouriteManagerListener l : new ArrayList<>(_listeners)) {
			l.onChange();
		}
	}

	private void setDefaultFolderLabelIfEmpty(Favourite favFolder) {

		if (favFolder.getContent().getLabel() == null || favFolder.getContent().getLabel().isEmpty()) {
			favFolder.getContent().setLabel(DEFAULT_FAVOURITE_NAME);
		}
	}
}
