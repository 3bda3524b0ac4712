/*
 * Event holding one search keyword, serialized as "searchKeyword" beside the inherited name and
 * timestamp; the event name is always "search_keyword".
 */
package co.dornevex.vader.medusa.event;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class SearchKeyword extends MedusaEvent {
    private static final String EVENT_NAME = "search_keyword";

    @SerializedName("searchKeyword")
    private final String _searchKeyword;

    public SearchKeyword(@NonNull String searchKeyword) {
        super(EVENT_NAME);
        _searchKeyword = searchKeyword;
    }

    @NonNull
    public String getSearchKeyword() {
        return _searchKeyword;
    }
}
