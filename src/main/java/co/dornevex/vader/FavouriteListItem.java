/*
 * Mutable row for the favourites grid; filler rows have a null favourite, and shouldHighlight
 * marks a folder drop target.
 */
package co.dornevex.vader;

import co.dornevex.vader.database.Favourite;

public class FavouriteListItem {
    public enum Type {
        FAVOURITE_ITEM, FILLER, VOID
    }

    public boolean shouldHighlight;
    public Favourite favourite;
    public Type type;

    public FavouriteListItem(Favourite favourite, Type type) {
        shouldHighlight = false;
        this.favourite = favourite;
        this.type = type;
    }
}
