/*
 * Holds the FavouriteContent passed to its constructor and returns it unchanged.
 */
package co.dornevex.vader;

import co.dornevex.vader.database.FavouriteContent;

public class ImportedFavourite {

    private FavouriteContent _content;

    public ImportedFavourite(FavouriteContent content) {
        this._content = content;
    }

    public FavouriteContent getContent() {
        return _content;
    }
}
