/*
 * Reads the Google launcher's home layout from its favourites content provider and turns it into
 * an ordered list of ImportedFavourite entries. getFavourites runs one query, then makes two
 * passes over the same cursor: first the dock container, then the workspace screen ranked first.
 * Each pass hands out positions from the shared _index counter. An app shortcut gets its own
 * one-item entry straight away, while a folder only reserves a position, which getFolders fills
 * with the apps whose container is that folder. Positions are read back in ascending order, so
 * dock entries come before first-screen entries, and folders left empty leave no entry.
 */
package co.dornevex.vader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.dornevex.vader.database.FavouriteContent;
import co.dornevex.vader.database.LauncherItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressLint("UseSparseArrays")
public class GoogleNowFavouritesFetcher 
{
	/**
	 * Next free position. Dock and first-screen items and folder reservations all draw from it, so
	 * the order of the passes sets the order of the result.
	 */
	private int _index = 0;
	List<ImportedFavourite> _favouriteList = new ArrayList<ImportedFavourite>();
	/**
	 * Maps a folder row's _id to the position reserved for it. The map is shared by both passes,
	 * so getFolders can place folders from either one.
	 */
	Map<Integer, Integer> _folderIdIndexMapping = new HashMap<Integer,Integer>();
	/**
	 * Maps a position to its entry. It can have gaps, because a folder with no app inside reserves
	 * a position but never fills it.
	 */
	Map<Integer, ImportedFavourite> _favouritePositionMap = new HashMap<Integer, ImportedFavourite>();
	private final Uri FAVOURITE_URI = Uri.parse("content://com.google.android.launcher.settings/favorites?notify=true");
	private final Uri WORKSPACE_SCREENS_URI = Uri.parse("content://com.google.android.launcher.settings/workspaceScreens?notify=true");
	/**
	 * Container value of rows placed on a workspace screen; the screen column then tells which
	 * screen.
	 */
	private final int FIRST_SCREEN_CONTAINER= -100;
	private final int DOCK_CONTAINER= -101;
	private Context _context;
	// List table_Columns 
	private enum FavoriteColumns 
	{
		/**
		 * toString gives the provider's column name, which is used both in the projection and in
		 * getColumnIndex lookups.
		 */
		ID("_id"),
		TITLE("title"),
		INTENT("intent"),
		CONTAINER("container"),
		SCREEN("screen"),
		CELLX("cellX"),
		CELLY("celly"),
		APP_WIDGET_ID("appWidgetId");
		
		 private final String text;

		    FavoriteColumns(String text) 
		    {
		        this.text = text;
		    }

		    @Override
		    public String toString() { 
		        return text; 
		    }
		}
	
	public GoogleNowFavouritesFetcher(Context context)
	{
		_context = context;
	}
	
	public List<ImportedFavourite> getFavourites()
	{
		Cursor cursor = null;
		try
		{
			// Only rows with appWidgetId -1 are read. Sorting by cellX then celly hands out
			// positions column by column, top to bottom within a column. The cellX, celly and
			// appWidgetId columns are used for sorting and filtering but are not in the
			// projection.
			cursor = _context.getContentResolver().query(FAVOURITE_URI,
					new String[] {FavoriteColumns.ID.toString(),FavoriteColumns.TITLE.toString(), FavoriteColumns.INTENT.toString(), 
							FavoriteColumns.CONTAINER.toString(), FavoriteColumns.SCREEN.toString()}, 
					FavoriteColumns.APP_WIDGET_ID.toString() + "=?", new String[]{"-1"}, 
					FavoriteColumns.CELLX.toString()+","+FavoriteColumns.CELLY.toString());
			// The dock pass runs first, so its entries take the lowest positions.
			addBottom4Items(cursor);
			addFirstScreenItems(cursor);
			// The TreeSet sorts positions and skips gaps. Example: dock app at 0, empty folder at
			// 1, screen app at 2 gives the list [app 0, app 2].
			SortedSet<Integer> keys = new TreeSet<Integer>(_favouritePositionMap.keySet());
			for (Integer key : keys) 
			{ 
				_favouriteList.add(_favouritePositionMap.get(key));
			}
			return _favouriteList;
		}
		catch(Exception ex)
		{
			// A null cursor or a missing first screen ends up here. Whatever was collected
			// before the failure is returned.
			ex.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return _favouriteList;
	}
	
	private void addBottom4Items(Cursor cursor) 
	{
		Map<Integer,String> folderIdNameMapping = new HashMap<Integer,String>();
		// On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop does not run.
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			String intentName = cursor.getString(cursor.getColumnIndex(FavoriteColumns.INTENT.toString()));
			int id = cursor.getInt(cursor.getColumnIndex(FavoriteColumns.ID.toString()));
			int container = cursor.getInt(cursor.getColumnIndex(FavoriteColumns.CONTAINER.toString()));
			String title = cursor.getString(cursor.getColumnIndex(FavoriteColumns.TITLE.toString()));
			// A row with a null intent is taken as a folder: its title is kept and a position is
			// reserved under its _id.
			// An intent without "component=" (a web link or a contact) starts no app and is skipped.
			if(container == DOCK_CONTAINER && (intentName == null || intentName.contains("component=")))
			{
				if(intentName != null)
				{
					ImportedFavourite favourite = getFavouriteForIntentName(intentName);
					_favouritePositionMap.put(_index++, favourite);
				}
				else
				{
					folderIdNameMapping.put(id, title);
					_folderIdIndexMapping.put(id, _index++);
				}
			}
			cursor.moveToNext();
		}
		// getFolders needs every folder id found in this pass, so it runs after the loop and
		// rewinds the same cursor.
		getFolders(cursor, folderIdNameMapping);
	}

	private void getFolders(Cursor cursor, Map<Integer,String> folderIdNameMapping) 
	{
		Map<Integer,List<LauncherItem>> folderIdLauncherItemMapping = new HashMap<Integer,List<LauncherItem>>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			String intentName = cursor.getString(cursor.getColumnIndex(FavoriteColumns.INTENT.toString()));
			int container = cursor.getInt(cursor.getColumnIndex(FavoriteColumns.CONTAINER.toString()));
			// An app inside a folder has the folder row's _id as its container. Only folders from
			// the current pass match, so the dock pass ignores folders on the first screen.
			if(folderIdNameMapping.containsKey(container) && intentName.contains("component="))
			{
				LauncherItem launcherItem = getLauncherItemForIntent(intentName);
				List<LauncherItem> list = folderIdLauncherItemMapping.get(container);
				if(list == null)
				{
					list= new ArrayList<LauncherItem>();
				}
				list.add(launcherItem);
				folderIdLauncherItemMapping.put(container, list);
			}
			cursor.moveToNext();
		}
		for(Map.Entry<Integer,List<LauncherItem>> entry : folderIdLauncherItemMapping.entrySet())
		{
			List<LauncherItem> launcherItems = entry.getValue();
			if(launcherItems == null || launcherItems.size() == 0)
			{
				continue;
			}
			// A folder entry keeps the folder's title and its apps in cursor sort order.
			FavouriteContent favouriteContent = new FavouriteContent(folderIdNameMapping.get(entry.getKey()), launcherItems);
			ImportedFavourite favouriteFolder = new ImportedFavourite(favouriteContent);
			_favouritePositionMap.put(_folderIdIndexMapping.get(entry.getKey()), favouriteFolder);
		}
	}

	private void addFirstScreenItems(Cursor cursor) 
	{
		// The first screen is the one whose screenRank is 0; its _id is compared against each
		// row's screen column.
		Integer firstScreenId = getIdOfFirstScreen();
		Map<Integer,String> folderIdNameMapping = new HashMap<Integer,String>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			String intentName = cursor.getString(cursor.getColumnIndex(FavoriteColumns.INTENT.toString()));
			int id = cursor.getInt(cursor.getColumnIndex(FavoriteColumns.ID.toString()));
			int screen  = cursor.getInt(cursor.getColumnIndex(FavoriteColumns.SCREEN.toString()));
			int container = cursor.getInt(cursor.getColumnIndex(FavoriteColumns.CONTAINER.toString()));
			String title = cursor.getString(cursor.getColumnIndex(FavoriteColumns.TITLE.toString()));
			if(screen == firstScreenId && container == FIRST_SCREEN_CONTAINER && (intentName == null || intentName.contains("component=")))
			{
				if(intentName != null)
				{
					ImportedFavourite favourite = getFavouriteForIntentName(intentName);
					_favouritePositionMap.put(_index++, favourite);
				}
				else
				{
					folderIdNameMapping.put(id, title);
					_folderIdIndexMapping.put(id, _index++);
				}
			}
			cursor.moveToNext();
		}
		getFolders(cursor, folderIdNameMapping);
	}

	private ImportedFavourite getFavouriteForIntentName(String intentName) 
	{
		LauncherItem launcherItem = getLauncherItemForIntent(intentName);
		// A single app becomes a one-item entry with an empty title.
		FavouriteContent favouriteContent = new FavouriteContent("",Arrays.asList(launcherItem));
		return new ImportedFavourite(favouriteContent);
	}

	private LauncherItem getLauncherItemForIntent(String intentName) 
	{
		String packageName = getPackageName(intentName);
		String activityName = getActivityName(intentName);
		return new LauncherItem(packageName, activityName);
	}
	private String getActivityName(String intentName) 
	{
		// For "component=com.example/.Main;end", the text after "/" is cut at ";" to give ".Main".
		String activityName = getComponentName(intentName).split("/")[1].split(";")[0];
		// A name starting with '.' is relative and gets the package prefixed, so the example above
		// becomes "com.example.Main".
		if(activityName.charAt(0) == '.')
		{
			String packageName = getPackageName(intentName);
			activityName = packageName+activityName;
		}
		try 
		{
			// Percent escapes in the component text are decoded, so "%24" becomes "$".
			activityName = URLDecoder.decode(activityName, "UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return activityName;
	}
	
	private String getPackageName(String intentName) 
	{
		String packageName = getComponentName(intentName).split("/")[0];
		try 
		{
			packageName = URLDecoder.decode(packageName, "UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return packageName;
	}

	private String getComponentName(String intentName) 
	{
		// Throws ArrayIndexOutOfBoundsException when "component=" is absent, so callers skip
		// such intents.
		return intentName.split("component=")[1];
	}

	private int getIdOfFirstScreen() 
	{
		Cursor cursor = _context.getContentResolver().query(WORKSPACE_SCREENS_URI, new String[] {"_id"}, "screenRank=?", new String[]{"0"}, null);
		cursor.moveToFirst();
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		cursor.close();
		return id;
	}
	
}
