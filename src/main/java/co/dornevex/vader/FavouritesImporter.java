/*
 * Imports a starting set of favourites and stores those that match apps installed now. It first
 * asks the Google Now fetcher for favourites and uses the default fetcher only when that list is
 * empty. Each entry is matched against the launcher items the app-wide launcher apps manager
 * reports. Folders keep only the items that match and are dropped when none do. Single entries are
 * dropped when their one item doesn't match. The survivors go to the app-wide favourites manager,
 * then the initiated flag is set to false and every registered listener gets onImport.
 */
package co.dornevex.vader;

import android.content.Context;

import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.FavouriteContent;
import co.dornevex.vader.database.LauncherItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class FavouritesImporter {

	/**
	 * Synchronized so that adding or removing a listener from another thread can't corrupt the
	 * list.
	 */
	private List<FavouritesImporterListener> _listeners = Collections.synchronizedList(new ArrayList<FavouritesImporterListener>());

	private Context context;

	private boolean _isInitiated;


	private Logger _logger;


	/**
	 * Returns the boolean variable indicating whether favourites importer has been 
	 * called or not.
	 * @return
	 */
	public boolean getIsInitiated() {

		return _isInitiated;
	}

	/**
	 * Sets the boolean variable indicating whether favourites importer has been 
	 * called or not.
	 */
	public void setIsInitiated(boolean isInitiated) {

		this._isInitiated = isInitiated;
	}

	public interface FavouritesImporterListener {
		void onImport();
	}

	public FavouritesImporter(Context context) {
		this._logger = LoggerFactory.getTrimmer(FavouritesImporter.class, "apps");
		this.context = context;
	}

	/**
	 * Imports favourites from Google Now, falling back to the default favourites
	 * 
	 */
	public void importFavourites() {
		GoogleNowFavouritesFetcher googleNowFavouritesFetcher = new GoogleNowFavouritesFetcher(context);
		List<ImportedFavourite> importedFavourites = googleNowFavouritesFetcher.getFavourites();
		// The default fetcher runs only on an empty list, so a non-empty Google Now result is used
		// even if none of its items match an installed app.
		if (importedFavourites.size() == 0) {
			DefaultFavouritesFetcher defaultFavouritesFetcher = new DefaultFavouritesFetcher(context.getPackageManager());
			importedFavourites = defaultFavouritesFetcher.getFavourites();
		}

		this.addFavouritesToDb(importedFavourites);
		this._logger.debug("Imported {} favorites to db.", importedFavourites.size());
	}

	private void addFavouritesToDb(List<ImportedFavourite> importedFavourites) {

		List<Favourite> validFavourites;
		FavouritesManager favouritesManager = VaderApp.getFavouritesManager();
		validFavourites = new ArrayList<>();
		for (ImportedFavourite importedFav : importedFavourites) {
			// Built only to ask whether the entry is a folder; the favourite that gets stored is
			// built from new content holding only the matched items.
			Favourite favourite = new Favourite(importedFav.getContent());
			if (favourite.isFolder()) {
				List<LauncherItem> launcherItems = new ArrayList<>();
				for (LauncherItem importedLauncherItem : importedFav.getContent().getLauncherItems()) {
					LauncherItem launcherItem = getLauncherItem(importedLauncherItem);
					if (launcherItem != null) {
						launcherItems.add(launcherItem);
					}
				}

				if (!launcherItems.isEmpty()) {
					FavouriteContent favouriteContent = new FavouriteContent(importedFav.getContent().getLabel(), launcherItems);
					Favourite favouriteFolder = new Favourite(favouriteContent);
					validFavourites.add(favouriteFolder);
				}
			} else {
				// A non-folder entry must hold at least one launcher item, since get(0) throws on
				// an empty list; any further items are ignored.
				LauncherItem importedLauncherItem = importedFav.getContent().getLauncherItems().get(0);
				LauncherItem launcherItem = getLauncherItem(importedLauncherItem);
				if (launcherItem != null) {
					// Single favourites are stored with an empty label; only folders keep their
					// imported label.
					FavouriteContent favouriteContent = new FavouriteContent("", Arrays.asList(launcherItem));
					Favourite favouriteItem = new Favourite(favouriteContent);
					validFavourites.add(favouriteItem);
				}
			}
		}

		// Storing comes before the flag and the listeners, so listeners run after addFavourites
		// has reloaded the manager's list.
		favouritesManager.addFavourites(validFavourites);

		this.setIsInitiated(false);
		fireOnChangeListeners();
	}

	/**
	 * Returns the item unchanged when it is installed. Otherwise it looks for installed items with
	 * the same package name. With exactly one match, that item is returned; with zero or two or
	 * more matches (say, two activities of one app), null is returned.
	 */
	private LauncherItem getLauncherItem(LauncherItem importedLauncherItem) {
		LauncherAppsManager launcherAppsManager = VaderApp.getLauncherAppsManager();
		List<LauncherItem> launcherItemList = launcherAppsManager.getAll();
		if (!launcherAppsManager.isLauncherItemPresent(importedLauncherItem)) {
			// Fall back to the only installed launcher item of the same package, if there is exactly one
			List<LauncherItem> launcherItems = new ArrayList<>();
			for (LauncherItem launcherItem : launcherItemList) {
				if (launcherItem.getPackageName().equals(importedLauncherItem.getPackageName())) {
					launcherItems.add(launcherItem);
				}
			}

			if (launcherItems.size() == 1) {
				importedLauncherItem = launcherItems.get(0);
			} else {
				importedLauncherItem = null;
			}
		}
		return importedLauncherItem;
	}


	public void addListener(FavouritesImporterListener l) {

		_listeners.add(l);
	}

	public void removeListener(FavouritesImporterListener l) {

		_listeners.remove(l);
	}

	private void fireOnChangeListeners() {

		// Iterates over a copy, so a listener may add or remove listeners inside onImport without
		// breaking the loop.
		for (FavouritesImporterListener l : new ArrayList<>(_listeners)) {
			l.onImport();
		}
	}

}
