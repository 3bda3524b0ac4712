/*
 * Holds one favourite slot: its row id, its position among favourites, and the content that
 * FavouriteDb stores as JSON. A slot with more than one launcher item counts as a folder.
 */
package co.dornevex.vader.database;

public class Favourite {
    private String _id;
    private int _order;
    private FavouriteContent _content;

    public Favourite(String id, int order, FavouriteContent content) {
        _id = id;
        _order = order;
        _content = content;
    }

    /**
     * Leaves the id null and the order 0 until setId and setOrder are called.
     */
    public Favourite(FavouriteContent content) {
        _content = content;
    }

    public void setOrder(int order) {
        _order = order;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public int getOrder() {
        return _order;
    }

    public FavouriteContent getContent() {
        return _content;
    }

    public boolean isFolder() {
        return _content.getLauncherItems().size() > 1;
    }
}
