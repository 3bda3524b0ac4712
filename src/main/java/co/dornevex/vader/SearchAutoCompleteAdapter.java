/*
 * Supplies the search field's dropdown rows in two passes. The filter from getFilter fills the
 * list with history entries matching the typed text plus one grid row of apps whose label starts
 * with it, or with recent history when the field is empty. The HTTP suggestions filter then
 * fetches remote suggestions and rebuilds the list from the current history and app rows plus a
 * trimmed slice of the remote results. It drops those results if the field's text has changed in
 * the meantime. Each row type has its own layout, and row views hide the keyboard, remove history,
 * copy a suggestion into the field or launch apps.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.dornevex.vader.customview.AutoCompleteSearchEditText;
import co.dornevex.vader.database.LauncherItem;
import co.dornevex.vader.database.SearchHistory;
import co.dornevex.vader.database.SearchHistoryDb;
import co.dornevex.vader.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class SearchAutoCompleteAdapter extends ArrayAdapter<AutoCompleteItem> implements HttpSuggestionsFilterable {
    private static final Logger _logger = LoggerFactory.getTrimmer(SearchAutoCompleteAdapter.class, "searchAutoAdapter");
    /**
     * Number of history entries requested when the field is empty.
     */
    private final int INITIAL_RECENT_ITEM_COUNT = 5;
    /**
     * Number of history entries requested alongside typed text.
     */
    private final int RECENT_ITEM_COUNT = 2;
    /**
     * Combined budget for history and remote rows when no app row is shown.
     */
    private final int maxSuggestions = 7;
    /**
     * Combined budget for history and remote rows when an app row is present.
     */
    private final int maxSuggestionAppPresent = 4;
    /**
     * Most apps placed in the app grid row.
     */
    private final int APPS_COUNT = 5;
    /**
     * Shared by both HTTP filter methods: performFiltering sets it to maxSuggestions - 1 = 6 for
     * the remote request, and publishResults recomputes it from the current history row count
     * before trimming.
     */
    private int _remoteSuggestionLimit;
    private SearchHistoryDb _searchHistoryDb;
    private Activity _activity;

    public SearchAutoCompleteAdapter(Context context, SearchHistoryDb searchHistoryDb) {
        super(context, 0);
        // The context must be an Activity. The row views also cast it to SearchActivity and look
        // up R.id.search_field on it.
        _activity = (Activity) context;
        _searchHistoryDb = searchHistoryDb;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum ordinal, and getViewTypeCount returns the enum size, so each
        // type recycles only its own views and convertView matches the row's layout.
        return getItem(position).getType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return AutoCompleteItem.AutoCompleteItemType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        // All three shown types are selectable; any other enum value falls to default and stays
        // disabled.
        AutoCompleteItem autoCompleteItem = getItem(position);
        boolean enabled = false;
        switch (autoCompleteItem.getType()) {
            case SEARCH_SUGGESTION_LOCAL:
            case SEARCH_SUGGESTION_REMOTE:
            case APPS:
                enabled = true;
                break;
            default:
                break;
        }
        return enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Maps the ordinal back to the enum so each type uses its own view builder; a type with no
        // case returns null.
        AutoCompleteItem.AutoCompleteItemType type = AutoCompleteItem.AutoCompleteItemType.values()[getItemViewType(position)];
        View view = null;
        switch (type) {
            case SEARCH_SUGGESTION_REMOTE:
                view = getSearchSuggestionView(position, convertView, parent);
                break;
            case SEARCH_SUGGESTION_LOCAL:
                view = getSearchSuggestionLocalView(position, convertView, parent);
                break;
            case APPS:
                view = getAppView(position, convertView, parent);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Walks all launcher apps in their stored order and keeps those whose label starts with the
     * query, ignoring case. The count check comes before the match, so six apps starting with "ca"
     * yield only the first five. An empty query would match every label, but the only caller
     * passes non-empty text.
     */
    private List<LauncherItem> searchAppsByPrefix(String query) {
        List<LauncherItem> launcherItems = VaderApp.getLauncherAppsManager().getAll();
        List<LauncherItem> appItems = new ArrayList<LauncherItem>();
        int count = 0;
        for (LauncherItem launcherItem : launcherItems) {
            String label = VaderApp.getLauncherAppsManager().getLabel(launcherItem);
            if (count == APPS_COUNT) {
                break;
            }
            if (label.toLowerCase().startsWith(query.toLowerCase())) {
                appItems.add(launcherItem);
                ++count;
            }
        }
        return appItems;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Change notifications are held while the list is cleared and refilled, so the
                // dropdown gets one notifyDataSetChanged at the end instead of one per edit.
                setNotifyOnChange(false);
                // The list is cleared even when there are no results, so an empty result empties
                // the dropdown.
                clear();
                if (filterResults != null && filterResults.count > 0) {
                    _logger.debug("filter publishResults constraint : {}", charSequence.toString());
                    List<AutoCompleteItem> items = (List<AutoCompleteItem>) filterResults.values;
                    addAll(items);
                }
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                //Adjust the dropdown offset depending on whether text was typed
                final AutoCompleteTextView searchField = (AutoCompleteTextView) _activity.findViewById(R.id.search_field);
                FilterResults filterResults = new FilterResults();
                List<AutoCompleteItem> items = new ArrayList<AutoCompleteItem>();
                List<AutoCompleteItem> appItems = new ArrayList<AutoCompleteItem>();

                // Rows built here, in order: the history entries returned for this text as
                // SEARCH_SUGGESTION_LOCAL, then at most one APPS row wrapping every matched app.
                // For "ca" with two matching history queries and three matching apps, the result
                // holds three items: two history rows and one grid row.
                if (!TextUtils.isEmpty(charSequence)) {
                    List<LauncherItem> applist = searchAppsByPrefix(charSequence.toString());
                    searchField.setDropDownVerticalOffset(_activity.getResources().getDimensionPixelSize(R.dimen.dropdown_gap));
                    int prefixLength = charSequence.length();
                    List<SearchHistory> previousSearchWords = _searchHistoryDb.search(charSequence.toString(), RECENT_ITEM_COUNT);
                    for (SearchHistory history : previousSearchWords) {
                        // The typed length is stored as the prefix length so the row view can
                        // split each history string into the typed part and the rest.
                        AutoCompleteString content = new AutoCompleteString(history.getQuery(), prefixLength);
                        items.add(new AutoCompleteItem(content, AutoCompleteItem.AutoCompleteItemType.SEARCH_SUGGESTION_LOCAL));
                    }
                    for (LauncherItem item : applist) {
                        appItems.add(new AutoCompleteItem(item, AutoCompleteItem.AutoCompleteItemType.APPS));
                    }
                    if (!appItems.isEmpty()) {
                        // All matched apps share one AutoCompleteItem whose content is the list of
                        // per-app items; getAppView unwraps it into a grid.
                        items.add(new AutoCompleteItem(appItems, AutoCompleteItem.AutoCompleteItemType.APPS));
                    }
                    filterResults.values = items;
                    filterResults.count = items.size();
                } else {
                    searchField.setDropDownVerticalOffset(_activity.getResources().getDimensionPixelSize(R.dimen.dropdown_gap_recent));
                    // With an empty field, history is queried with an empty string and a prefix
                    // length of 0, so each row shows its whole query in the unmatched colour.
                    List<SearchHistory> previousSearchWords = _searchHistoryDb.search("", INITIAL_RECENT_ITEM_COUNT);
                    for (SearchHistory history : previousSearchWords) {
                        AutoCompleteString content = new AutoCompleteString(history.getQuery(), 0);
                        items.add(new AutoCompleteItem(content, AutoCompleteItem.AutoCompleteItemType.SEARCH_SUGGESTION_LOCAL));
                    }
                    filterResults.values = items;
                    filterResults.count = items.size();
                }
                return filterResults;
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                AutoCompleteItem autoCompleteItem = (AutoCompleteItem) resultValue;
                // Choosing a row writes this value into the field. Suggestion rows give their
                // text; an APPS row gives an empty string.
                CharSequence value = "";
                switch (autoCompleteItem.getType()) {
                    case SEARCH_SUGGESTION_REMOTE:
                    case SEARCH_SUGGESTION_LOCAL:
                        AutoCompleteString autoCompleteString = (AutoCompleteString) autoCompleteItem.getContent();
                        value = autoCompleteString.getString();
                        break;
                }
                return value;
            }
        };
    }

    @Override
    public Filter getHttpSuggestionsFilter() {
        // Second filter, for remote suggestions. It keeps the rows the first filter already put in
        // the adapter and merges them with the fetched results.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                _logger.debug("http suggestions filter publishResults constraint : {}", charSequence.toString());
                // History and app rows are read from the adapter's current contents before
                // clearing. This also discards remote rows left from an earlier response.
                List<AutoCompleteItem> localSuggestionsAutocompleteItems = getAllItems(Arrays.asList(AutoCompleteItem.AutoCompleteItemType.SEARCH_SUGGESTION_LOCAL));
                List<AutoCompleteItem> appSuggestionsAutocompleteItems = getAllItems(Arrays.asList(AutoCompleteItem.AutoCompleteItemType.APPS));
                AutoCompleteTextView searchField = (AutoCompleteTextView) _activity.findViewById(R.id.search_field);
                setNotifyOnChange(false);
                clear();
                addAll(localSuggestionsAutocompleteItems);
                // Remote rows are added only while the field still shows the text they were
                // fetched for. A slow response for "ca" that arrives after the user typed "cat" is
                // dropped, but the history and app rows stay.
                if (filterResults != null &&
                        searchField.getText().toString().equals(charSequence.toString()) &&
                        filterResults.count > 0) {
                    List<AutoCompleteItem> remoteSuggestionsAutocompleteItems = (List<AutoCompleteItem>) filterResults.values;
                    // The remote budget depends on what is already shown: with an app row and 2
                    // history rows it is 4 - 2 = 2; with no apps and 1 history row it is 7 - 1 =
                    // 6.
                    if (appSuggestionsAutocompleteItems.size() > 0) {
                        _remoteSuggestionLimit = maxSuggestionAppPresent - localSuggestionsAutocompleteItems.size();
                    } else {
                        _remoteSuggestionLimit = maxSuggestions - localSuggestionsAutocompleteItems.size();
                    }
                    if (remoteSuggestionsAutocompleteItems.size() > _remoteSuggestionLimit) {
                        remoteSuggestionsAutocompleteItems = remoteSuggestionsAutocompleteItems.subList(0, _remoteSuggestionLimit);
                    }
                    addAll(remoteSuggestionsAutocompleteItems);
                }
                // The final order is history rows, then remote rows, then the app grid row.
                addAll(appSuggestionsAutocompleteItems);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                AutoCompleteTextView searchField = (AutoCompleteTextView) _activity.findViewById(R.id.search_field);
                // filterResults stays null for empty text or a failed fetch, and publishResults
                // treats null as no remote rows.
                FilterResults filterResults = null;
                int prefixLength = charSequence.length();
                List<AutoCompleteItem> items = new ArrayList<AutoCompleteItem>();
                if (!TextUtils.isEmpty(charSequence)) {
                    searchField.setDropDownVerticalOffset(_activity.getResources().getDimensionPixelSize(R.dimen.dropdown_gap));
                    // The request asks for 6 suggestions, one fewer than the total budget;
                    // publishResults trims further once the history row count is known.
                    _remoteSuggestionLimit = maxSuggestions - 1;
                    //Fetch Remote Suggestions from API
                    try {
                        // Filter runs performFiltering on a worker thread, so this blocking client
                        // call does not run on the UI thread.
                        List<String> remoteSuggestions = Utils.getSuggestionClient().getSuggestions(charSequence.toString(), _remoteSuggestionLimit);
                        for (String suggestion : remoteSuggestions) {
                            AutoCompleteString content = new AutoCompleteString(suggestion, prefixLength);
                            items.add(new AutoCompleteItem(content, AutoCompleteItem.AutoCompleteItemType.SEARCH_SUGGESTION_REMOTE));
                        }
                    } catch (Exception e) {
                        // Any exception from the client ends the filter with null results rather
                        // than a partial list.
                        _logger.warn("Error while fetching remote Suggestions : {}", e);
                        return filterResults;
                    }
                    filterResults = new FilterResults();
                    filterResults.values = items;
                    filterResults.count = items.size();
                }
                return filterResults;
            }
        };
    }

    private View getSearchSuggestionView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.autocomplete_search_keyword, parent, false);
        }
        TextView searchKeyword = (TextView) view.findViewById(R.id.search_keyword);
        AutoCompleteItem autoCompleteItem = getItem(position);

        final AutoCompleteString autoCompleteString = (AutoCompleteString) autoCompleteItem.getContent();
        String str = autoCompleteString.getString();
        // The prefix length is the typed length when the row was built. It splits the string by
        // length only, without comparing text: for typed "ca" and suggestion "cats", "ca" keeps
        // the default colour and "ts" is wrapped in the font tag. A string shorter than the prefix
        // would make substring throw, so it is shown plain.
        int prefixLength = autoCompleteString.getPrefixLength();
        if (prefixLength > str.length()) {
            searchKeyword.setText(str);
        } else {
            // Both parts are HTML-escaped before being joined with markup, so characters such as <
            // or & in a suggestion appear as text.
            String matched = TextUtils.htmlEncode(str.substring(0, prefixLength));
            String unmatched = TextUtils.htmlEncode(str.substring(prefixLength));
            String colouredUnmatched = "<font color='#191919'>" + unmatched + "</font>";
            searchKeyword.setText(Html.fromHtml(matched + colouredUnmatched));
        }

        ImageView selectRemote = (ImageView) view.findViewById(R.id.select_remote);
        selectRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the select icon copies the suggestion into the field with a trailing
                // space and moves the cursor to the end, without starting a search.
                String autoTextRemote = autoCompleteString.getString() + " ";
                AutoCompleteSearchEditText searchField = (AutoCompleteSearchEditText) _activity.findViewById(R.id.search_field);
                searchField.setText(autoTextRemote);
                searchField.setSelection(autoTextRemote.length());
            }
        });
        hideKeyBoardOnTouch(searchKeyword);
        return view;
    }

    /**
     * Hides the keyboard on the initial press. Returning false lets the touch continue to the
     * view's normal click handling.
     */
    private void hideKeyBoardOnTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SearchActivity searchActivity = (SearchActivity) _activity;
                    searchActivity.hideKeyBoard();
                }
                return false;
            }
        });
    }

    /**
     * Builds history rows with the same highlighting as getSearchSuggestionView, but with a remove
     * icon instead of a select icon.
     */
    private View getSearchSuggestionLocalView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.autocomplete_search_local_keyword, parent, false);
        }
        TextView searchKeyword = (TextView) view.findViewById(R.id.search_local_keyword);
        AutoCompleteItem autoCompleteItem = getItem(position);

        final AutoCompleteString autoCompleteString = (AutoCompleteString) autoCompleteItem.getContent();
        String str = autoCompleteString.getString();
        int prefixLength = autoCompleteString.getPrefixLength();
        if (prefixLength > str.length()) {
            searchKeyword.setText(str);
        } else {
            String matched = TextUtils.htmlEncode(str.substring(0, prefixLength));
            String unmatched = TextUtils.htmlEncode(str.substring(prefixLength));
            String colouredUnmatched = "<font color='#191919'>" + unmatched + "</font>";
            searchKeyword.setText(Html.fromHtml(matched + colouredUnmatched));
        }

        ImageView removeRecent = (ImageView) view.findViewById(R.id.remove_recent);
        removeRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the entry from the history database by its query text, then removes the
                // row at the position captured when this view was bound.
                _searchHistoryDb.remove(autoCompleteString.getString());
                remove(getItem(position));
            }
        });
        hideKeyBoardOnTouch(searchKeyword);
        return view;
    }

    private void launchApp(LauncherItem launcherItem) {
        // An app entry whose activity is the onboarding screen opens LauncherSettings instead.
        if (launcherItem.getActivityName().equals("co.dornevex.vader.OnBoardingActivity"))
            startSettingsActivity();
        else {
            Intent i = new Intent().setClassName(launcherItem.getPackageName(), launcherItem.getActivityName());
            try {
                _activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // If the target activity is not found, a toast is shown instead of letting the
                // exception escape.
                Toast.makeText(_activity, _activity.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
            }
        }
        // The search screen closes after every app tap, whether or not the launch succeeded.
        _activity.finish();
    }

    private void startSettingsActivity() {
        Intent intent = new Intent(_activity, LauncherSettings.class);
        _activity.startActivity(intent);
    }

    private View getAppView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.autocomplete_apps_grid, parent, false);
        }
        GridView appGrid = (GridView) view.findViewById(R.id.app_auto_list);
        AutoCompleteItem autoCompleteItem = getItem(position);

        // An APPS row's content is a list of AutoCompleteItems, each wrapping a LauncherItem,
        // which are unwrapped for AllAppsAdapter. A new grid adapter is built on each bind, so a
        // recycled view shows the current app list.
        List<AutoCompleteItem> autoCompleteAppList = (List<AutoCompleteItem>) autoCompleteItem.getContent();
        List<LauncherItem> appItems = new ArrayList<LauncherItem>();
        for (AutoCompleteItem item : autoCompleteAppList) {
            appItems.add((LauncherItem) item.getContent());
        }
        final AllAppsAdapter allAppsAdapter = new AllAppsAdapter(getContext(), appItems, R.layout.autocomplete_apps, false);
        appGrid.setAdapter(allAppsAdapter);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LauncherItem appClicked = allAppsAdapter.getItem(position);
                launchApp(appClicked);
            }
        });
        hideKeyBoardOnTouch(view);
        return view;
    }

    /**
     * Returns the adapter's current rows whose type is in findTypes, in their existing order; an
     * empty adapter gives an empty list.
     */
    private List<AutoCompleteItem> getAllItems(List<AutoCompleteItem.AutoCompleteItemType> findTypes) {
        List<AutoCompleteItem> items = new ArrayList<AutoCompleteItem>();
        for (int i = 0; i < getCount(); i++) {
            AutoCompleteItem item = getItem(i);
            if (findTypes.contains(item.getType())) {
                items.add(item);
            }
        }
        return items;
    }
}
