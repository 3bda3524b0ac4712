/*
 * Holds a favourite's label and its launcher items, the part of a favourite that FavouriteDb turns
 * into JSON with Gson under the keys "label" and "contents".
 */
package co.dornevex.vader.database;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavouriteContent {
    private static final String KEY_LABEL = "label";
    private static final String KEY_CONTENTS = "contents";

    @SerializedName(KEY_LABEL)
    private String _label;
    @SerializedName(KEY_CONTENTS)
    private List<LauncherItem> _launcherItems;

    public FavouriteContent(String label, List<LauncherItem> launcherItems) {
        _label = label;
        _launcherItems = launcherItems;
    }

    public void setLabel(String label) {
        _label = label;
    }

    public String getLabel() {
        return _label;
    }

    /**
     * Returns the live list, so FavouriteDb's add, remove and clear calls change this content
     * directly before it is written back.
     */
    public List<LauncherItem> getLauncherItems() {
        return _launcherItems;
    }
}
