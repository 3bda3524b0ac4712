/*
 * Stores favourites in one SQLite table, one row per favourite: a random UUID key, an integer
 * position, and the content as Gson JSON. Reads parse each row's JSON back into Favourite objects.
 * Most writes first change the caller's Favourite content in memory, then rewrite the whole row
 * through insertOrReplace, which overwrites by primary key. reOrder keeps the positions in a
 * transaction by shifting the rows between the old and new position by one, and addBefore and
 * addAfter are built on it. Folders are favourites holding more than one launcher item, capped at
 * FOLDER_LIMIT items.
 */
package co.dornevex.vader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FavouriteDb {
    private static final String TABLE_NAME = "FAVOURITE";
    /**
     * The largest number of launcher items one favourite may hold; moveToFolder and addAsFolder
     * refuse anything that would go past it.
     */
    private static final int FOLDER_LIMIT = 16;

    private final SQLiteDatabase _database;

    /**
     * Column names come from the enum constants' names, so renaming a constant renames the column
     * that getCreateQuery creates and that every query uses.
     */
    private enum Columns {
        ID,
        CONTENT,
        ITEM_ORDER
    }

    public FavouriteDb(SQLiteDatabase database) {
        _database = database;
    }

    /**
     * Returns every favourite sorted by ascending position; an empty table gives an empty list.
     */
    public List<Favourite> getAll() {
        String[] columns = new String[]{Columns.ID.toString(), Columns.CONTENT.toString(), Columns.ITEM_ORDER.toString()};
        String sortOrder = Columns.ITEM_ORDER.toString() + " ASC";

        Cursor cursor = _database.query(
                TABLE_NAME,               // The table to query
                columns,                  // The array of columns to return (pass null to get all)
                null,                     // The columns for the WHERE clause
                null,                     // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );

        List<Favourite> favourites = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(Columns.ID.toString()));
                int order = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.ITEM_ORDER.toString()));
                String jsonContent = cursor.getString(cursor.getColumnIndexOrThrow(Columns.CONTENT.toString()));
                FavouriteContent favouriteContent = new Gson().fromJson(jsonContent, FavouriteContent.class);
                favourites.add(new Favourite(id, order, favouriteContent));
            }
            cursor.close();
        }
        return favourites;
    }

    /**
     * Adds the app as a new favourite after the current highest order. The returned favourite's
     * items are an ordinary list, like those of rows read back through Gson. Returns null if the
     * write fails.
     */
    public Favourite add(LauncherItem launcherItem) {
        // A fresh UUID, so the replace below inserts a new row rather than overwriting one.
        String id = generateId();
        // Places the new favourite last; for example, with positions 0 to 4 stored, it gets 5.
        int order = getMaxOrder() + 1;
        // Wrapped in an ArrayList because addAsFolder and delete later add to and remove from this
        // list, which the fixed-size list from Arrays.asList alone would reject with
        // UnsupportedOperationException.
        FavouriteContent favouriteContent = new FavouriteContent("", new ArrayList<>(Arrays.asList(launcherItem)));
        String jsonContent = new Gson().toJson(favouriteContent, FavouriteContent.class);
        boolean res = insertOrReplace(id, order, jsonContent);
        return res ? new Favourite(id, order, favouriteContent) : null;
    }

    /**
     * Moves newFav, which must already be stored, to refFav's position; reOrder puts it just
     * before refFav and shifts the rows in between by one. The returned object is newFav itself,
     * and its order field is not updated.
     */
    public Favourite addBefore(Favourite refFav, Favourite newFav) {
        _database.beginTransaction();
        try {
            reOrder(newFav.getId(), refFav.getOrder());
            _database.setTransactionSuccessful();
        } finally {
            _database.endTransaction();
        }
        return newFav;
    }

    /**
     * Moves the stored newFav to just after refFav by asking reOrder for position refFav+1, which
     * lands before whatever sits there. When refFav holds the highest position nothing is moved;
     * for example, with a maximum of 4 and refFav at 4.
     */
    public Favourite addAfter(Favourite refFav, Favourite newFav) {
        int order = getMaxOrder();
        _database.beginTransaction();
        try {
            if (order > refFav.getOrder()) {
                reOrder(newFav.getId(), refFav.getOrder() + 1);
            }
            _database.setTransactionSuccessful();
        } finally {
            _database.endTransaction();
        }
        return newFav;
    }

    /**
     * Merges favToBeMoved's items into refFav and deletes favToBeMoved's row, both in one
     * transaction. Returns false with nothing changed if the two share any launcher item (compared
     * by LauncherItem.equals) or if the combined count exceeds FOLDER_LIMIT. For example, 10 plus
     * 7 items is refused and 10 plus 6 is allowed.
     */
    public boolean moveToFolder(Favourite favToBeMoved, Favourite refFav) {
        boolean result = false;
        List<LauncherItem> favToBeMovedLauncherItemList = favToBeMoved.getContent().getLauncherItems();
        List<LauncherItem> refFavLauncherItemList = refFav.getContent().getLauncherItems();
        for (LauncherItem launcherItem : favToBeMovedLauncherItemList) {
            if (refFavLauncherItemList.indexOf(launcherItem) != -1) {
                // if item exists within,
                return result;
            }
        }
        // the combined size is checked first, so refFav's items
        // change only when the move fits
        if (refFavLauncherItemList.size() + favToBeMovedLauncherItemList.size() <= FOLDER_LIMIT) {
            // refFav's in-memory list grows here, before the write; the row's JSON is then rebuilt
            // from it.
            refFavLauncherItemList.addAll(favToBeMovedLauncherItemList);
            try {
                _database.beginTransaction();
                delete(favToBeMoved.getId());
                String json = new Gson().toJson(refFav.getContent(), FavouriteContent.class);
                result = insertOrReplace(refFav.getId(), refFav.getOrder(), json);
                _database.setTransactionSuccessful();
            } finally {
                _database.endTransaction();
            }
        }
        return result;
    }

    /**
     * Adds the app to an existing favourite, turning it into a folder, and rewrites the row. This
     * is refused if the item is already there or the favourite already holds FOLDER_LIMIT items:
     * 15 items accept a 16th, and 16 items accept none.
     */
    public boolean addAsFolder(String packageName, String activityName, Favourite favourite) {
        LauncherItem launcherItem = new LauncherItem(packageName, activityName);
        boolean result = false;
        if ((favourite.getContent().getLauncherItems().indexOf(launcherItem) == -1)
                && (favourite.getContent().getLauncherItems().size() < FOLDER_LIMIT)) {
            favourite.getContent().getLauncherItems().add(launcherItem);
            String jsonContent = new Gson().toJson(favourite.getContent(), FavouriteContent.class);
            result = insertOrReplace(favourite.getId(), favourite.getOrder(), jsonContent);
        }
        return result;
    }

    /**
     * Sets the label on the caller's content and rewrites the whole row with the same id and
     * position.
     */
    public boolean rename(Favourite favourite, String label) {
        favourite.getContent().setLabel(label);
        String jsonContent = new Gson().toJson(favourite.getContent(), FavouriteContent.class);
        return insertOrReplace(favourite.getId(), favourite.getOrder(), jsonContent);
    }

    /**
     * Returns true only if a row with that id was removed. Other rows keep their positions, so a
     * gap in the order can remain.
     */
    public boolean delete(String id) {
        String selection = Columns.ID + " = ?";
        String[] selectionArgs = {id};
        int res = _database.delete(TABLE_NAME, selection, selectionArgs);
        return res != 0;
    }

    /**
     * Removes one app from a favourite by equality with a new LauncherItem. If no item is left the
     * row is deleted; otherwise the row is rewritten. Removing an app the favourite lacks still
     * rewrites the unchanged row.
     */
    public boolean delete(Favourite favourite, String packageName, String activityName) {
        favourite.getContent().getLauncherItems().remove(new LauncherItem(packageName, activityName));
        boolean result;
        _database.beginTransaction();
        try {
            if (favourite.getContent().getLauncherItems().size() == 0) {
                result = delete(favourite.getId());
            } else {
                String jsonContent = new Gson().toJson(favourite.getContent(), FavouriteContent.class);
                result = insertOrReplace(favourite.getId(), favourite.getOrder(), jsonContent);
            }
            _database.setTransactionSuccessful();
        } finally {
            _database.endTransaction();
        }
        return result;
    }

    /**
     * Moves the row with this id so it lands just before the row now at newOrder, shifting the
     * rows in between by one; the id must exist, since its current position is read first. Moving
     * 1 to 4 among 0..4: rows 2 and 3 become 1 and 2, and the moved row takes 3. Moving 3 to 1:
     * rows 1 and 2 become 2 and 3, and the moved row takes 1.
     */
    public void reOrder(String id, int newOrder) {
        Favourite favourite = get(id);
        int currentOrder = favourite.getOrder();
        if (newOrder != currentOrder) {
            String updateOthers;
            String[] updateOthersArgs;
            String orderColumn = Columns.ITEM_ORDER.toString();
            if (newOrder > currentOrder) {
                updateOthers = String.format("UPDATE %s SET %s = %s - 1 WHERE %s > ? AND %s < ?", TABLE_NAME, orderColumn, orderColumn, orderColumn, orderColumn);
                updateOthersArgs = new String[]{String.valueOf(currentOrder), String.valueOf(newOrder)};
                // The strict bounds leave the moved row out. The target drops by one because the
                // rows above the old slot just moved down, which frees the slot before the row at
                // newOrder.
                newOrder--;
            } else {
                // Here the range starts at newOrder inclusive, so the row now at newOrder shifts
                // up and the moved row takes its place.
                updateOthers = String.format("UPDATE %s SET %s = %s + 1 WHERE %s >= ? AND %s < ?", TABLE_NAME, orderColumn, orderColumn, orderColumn, orderColumn);
                updateOthersArgs = new String[]{String.valueOf(newOrder), String.valueOf(currentOrder)};
            }
            String updateSelf = String.format("UPDATE %s SET %s = ? WHERE %s = ?", TABLE_NAME, orderColumn, Columns.ID.toString());
            String[] updateSelfArgs = new String[]{String.valueOf(newOrder), id};
            _database.beginTransaction();
            try {
                // rawQuery only prepares each statement; each UPDATE runs when its cursor is first
                // moved. So the moveToFirst calls below are what apply the changes, with the other
                // rows shifted first.
                Cursor c1 = _database.rawQuery(updateOthers, updateOthersArgs);
                Cursor c2 = _database.rawQuery(updateSelf, updateSelfArgs);
                c1.moveToFirst();
                c1.close();
                c2.moveToFirst();
                c2.close();
                _database.setTransactionSuccessful();
            } finally {
                _database.endTransaction();
            }
        }
    }

    /**
     * Replaces the favourite's items in place with the given list and rewrites the row; the result
     * of the write is not returned.
     */
    public void updateFavContent(Favourite favourite, List<LauncherItem> launcherItemList) {
        favourite.getContent().getLauncherItems().clear();
        favourite.getContent().getLauncherItems().addAll(launcherItemList);
        String jsonContent = new Gson().toJson(favourite.getContent(), FavouriteContent.class);
        insertOrReplace(favourite.getId(), favourite.getOrder(), jsonContent);
    }


    /**
     * Returns the favourite with this id, or null if no row matches.
     */
    public Favourite get(String id) {
        Favourite favourite = null;
        String[] columns = new String[]{Columns.ID.toString(), Columns.ITEM_ORDER.toString(), Columns.CONTENT.toString()};
        String selection = Columns.ID + " = ?";
        String[] selectionArgs = {id};

        Cursor cursor = _database.query(
                TABLE_NAME,               // The table to query
                columns,                  // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null                      // The sort order
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int order = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.ITEM_ORDER.toString()));
                String jsonContent = cursor.getString(cursor.getColumnIndexOrThrow(Columns.CONTENT.toString()));
                FavouriteContent favouriteContent = new Gson().fromJson(jsonContent, FavouriteContent.class);
                favourite = new Favourite(id, order, favouriteContent);
            }
            cursor.close();
        }
        return favourite;
    }

    /**
     * ID is the primary key, so every replace with an existing id overwrites that row. ITEM_ORDER
     * defaults to 0, and CONTENT must not be null.
     */
    public static List<String> getCreateQuery() {
        String tableCreate = String.format("CREATE TABLE %s ( %s TEXT PRIMARY KEY, %s INTEGER DEFAULT 0, %s TEXT NOT NULL)",
                TABLE_NAME, Columns.ID, Columns.ITEM_ORDER, Columns.CONTENT);
        return Arrays.asList(tableCreate);
    }

    /**
     * Writes all favourites in one transaction, keeping their given ids and positions, and returns
     * how many writes succeeded. The single ContentValues can be reused because each pass sets all
     * three columns again.
     */
    public int insertOrReplaceFavourites(List<Favourite> favouriteList) {
        int favouritesAddedCount = 0;
        _database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Favourite favourite : favouriteList) {
                values.put(Columns.ID.toString(), favourite.getId());
                values.put(Columns.ITEM_ORDER.toString(), favourite.getOrder());
                values.put(Columns.CONTENT.toString(), new Gson().toJson(favourite.getContent(), FavouriteContent.class));
                if (_database.replace(TABLE_NAME, null, values) != -1) {
                    favouritesAddedCount++;
                }
            }
            _database.setTransactionSuccessful();
        } finally {
            _database.endTransaction();
        }
        return favouritesAddedCount;
    }

    /**
     * Replace deletes any row with the same id and inserts this one, so the call both creates and
     * updates; -1 means the write failed.
     */
    private boolean insertOrReplace(String id, int order, String content) {
        ContentValues values = new ContentValues();
        values.put(Columns.ID.toString(), id);
        values.put(Columns.ITEM_ORDER.toString(), order);
        values.put(Columns.CONTENT.toString(), content);
        long seqId = _database.replace(TABLE_NAME, null, values);
        return seqId != -1;
    }

    public static String getDeleteQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * The aggregate returns one row even on an empty table, so the -1 default stays only when no
     * cursor or no row comes back.
     */
    public int getMaxOrder() {
        String query = String.format("SELECT MAX(%s) AS %s FROM %s", Columns.ITEM_ORDER.toString(), Columns.ITEM_ORDER.toString(), TABLE_NAME);
        Cursor cursor = _database.rawQuery(query, null);
        int maxOrder = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                maxOrder = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.ITEM_ORDER.toString()));
            }
            cursor.close();
        }
        return maxOrder;
    }

    /**
     * A random UUID string, used as the primary key of new favourites.
     */
    public String generateId() {
        return UUID.randomUUID().toString();
    }

}
