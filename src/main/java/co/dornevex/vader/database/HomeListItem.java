package co.dornevex.vader.database;

/**
 * One row of the home list: an APP_LIST row holds a List<LauncherItem> of apps sharing a first
 * letter, and the FAVOURITE_LIST row holds the List<FavouriteListItem> of the favourites grid.
 */
public class HomeListItem {
    /**
     * HomeListAdapter uses the ordinals as view types, so the order of the constants matters.
     */
    public enum Type {
        APP_LIST, FAVOURITE_LIST
    }

    private Object _object;
    private Type _type;

    public HomeListItem(Object object, Type type) {
        _object = object;
        _type = type;
    }

    public Object getObject() {
        return _object;
    }

    public Type getType() {
        return _type;
    }
}
