/*
 * Runs the search screen: one autocomplete search field whose dropdown rows come from
 * SearchAutoCompleteAdapter, backed by the search history database. A search starts either from
 * the keyboard's search action or from tapping a suggestion row. Both paths report the keyword
 * through the Medusa service, store it in history with the current time, hide the keyboard, pass
 * the query to SearchResultActivity and finish this activity. Touching the background layout or
 * the field's back click also closes the screen. The keyboard is hidden again whenever the
 * activity pauses.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import co.dornevex.vader.customview.AutoCompleteSearchEditText;
import co.dornevex.vader.database.SearchHistory;
import co.dornevex.vader.database.SearchHistoryDb;
import co.dornevex.vader.database.helper.DatabaseManager;
import co.dornevex.vader.medusa.MedusaService;
import co.dornevex.vader.medusa.event.SearchCountEvent;
import co.dornevex.vader.medusa.event.SearchKeyword;
import co.dornevex.vader.utils.ActivityUtils;
import co.dornevex.vader.utils.Utils;

public class SearchActivity extends Activity {
    /**
     * Adapter for suggestions
     */
    private SearchAutoCompleteAdapter _searchAutoCompleteAdapter;
    /**
     * DB for previousSearchWords
     */
    private SearchHistoryDb _searchHistoryDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityUtils.setTransparentSystemBars(getWindow());
        // The history database must exist before setUpAutocompleteView runs, because the adapter
        // built there keeps this same instance for reading suggestions and for deleting entries.
        _searchHistoryDb = new SearchHistoryDb(DatabaseManager.getInstance().getSearchDatabase());
        setUpAutocompleteView();
        // Open the suggestion client connection early
        Utils.getSuggestionClient().makeConnection();
    }

    /**
     * Setting up the search bar on activity start
     */
    private void setUpAutocompleteView() {
        final AutoCompleteSearchEditText searchField = (AutoCompleteSearchEditText) findViewById(R.id.search_field);
        final View outerView = findViewById(R.id.search_activity_layout);
        // Any touch that reaches the outer layout closes the screen, and returning true consumes
        // it. Touches consumed by child views, such as the search field, do not reach this
        // listener.
        outerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchActivity.this.finish();
                return true;
            }
        });
        _searchAutoCompleteAdapter = new SearchAutoCompleteAdapter(this, _searchHistoryDb);
        searchField.setCustomAdapter(_searchAutoCompleteAdapter);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-empty text starts a search. Any other
                // action, or an empty field, returns false so the field's default editor handling
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString();
                    if (!"".equals(text)) {
                        //Search for keyword if you hit enter on keyboard
                        reportSearch(text);
                        saveSearch(text);
                        hideKeyBoard();
                        // SearchResultActivity reads QUERY and SEARCH_ENGINE from these extras. It
                        // falls back to Yahoo when the engine extra is absent, so the explicit
                        // Google value here decides the engine.
                        Intent searchResultIntent = new Intent(SearchActivity.this, SearchResultActivity.class);
                        searchResultIntent.putExtra(SearchResultActivity.QUERY, text);
                        // Keyboard searches and suggestion taps use the same engine.
                        searchResultIntent.putExtra(SearchResultActivity.SEARCH_ENGINE, SearchResultActivity.SEARCH_ENGINE_GOOGLE);
                        SearchActivity.this.startActivity(searchResultIntent);
                        //Close the Search Activity
                        SearchActivity.this.finish();
                        // Returning true marks the action as handled, so the editor does not
                        // process it further.
                        return true;

                    }
                }
                return false;
            }
        });

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the dropdown's adapter being the SearchAutoCompleteAdapter
                // set above.
                SearchAutoCompleteAdapter adapter = (SearchAutoCompleteAdapter) parent.getAdapter();
                AutoCompleteItem autoCompleteItem = adapter.getItem(position);
                // History and remote suggestion rows both hold an AutoCompleteString, so they
                // share one path. This path matches the keyboard path except that the keyboard is
                // hidden before the query is reported.
                switch (autoCompleteItem.getType()) {
                    case SEARCH_SUGGESTION_REMOTE:
                    case SEARCH_SUGGESTION_LOCAL:
                        //Search for a query
                        hideKeyBoard();
                        AutoCompleteString autoCompleteString = (AutoCompleteString) autoCompleteItem.getContent();
                        String queryText = autoCompleteString.getString();
                        reportSearch(queryText);
                        saveSearch(queryText);
                        Intent searchResultIntent = new Intent(SearchActivity.this, SearchResultActivity.class);
                        searchResultIntent.putExtra(SearchResultActivity.QUERY, queryText);
                        searchResultIntent.putExtra(SearchResultActivity.SEARCH_ENGINE, SearchResultActivity.SEARCH_ENGINE_GOOGLE);
                        SearchActivity.this.startActivity(searchResultIntent);
                        //Close the Search Activity
                        SearchActivity.this.finish();
                        break;
                    // An APPS row is a grid of apps whose taps are handled inside the row by
                    // SearchAutoCompleteAdapter, so a tap on the row itself does nothing here.
                    case APPS:
                        //Dont do anything here. Instead use allApps for all operations
                }
            }
        });

        searchField.setOnBackClickListener(new AutoCompleteSearchEditText.OnBackClickListener() {
            @Override
            public void onBackClick() {
                SearchActivity.this.finish();
            }
        });
    }

    /**
     * Sends two events per search: a plain count event and one carrying the keyword text. Both
     * search paths call this before the query is saved.
     */
    public void reportSearch(String searchKeyWord) {
        MedusaService medusaService = VaderApp.getMedusaService();
        medusaService.report(new SearchCountEvent());
        SearchKeyword searchKeywordEvent = new SearchKeyword(searchKeyWord);
        medusaService.report(searchKeywordEvent);
    }

    /**
     * Stores the query with the wall-clock time in milliseconds; the adapter's history lookups
     * read these records back as local suggestions.
     */
    private void saveSearch(String query) {
        long currentTime = System.currentTimeMillis();
        SearchHistory searchHistory = new SearchHistory(query, currentTime);
        _searchHistoryDb.save(searchHistory);
    }

    /**
     * The focused view is read at call time, before the posted block runs. runOnUiThread runs the
     * block at once when already on the UI thread, which is where the listeners and onPause call
     * this from.
     */
    public void hideKeyBoard() {
        final View viewWithFocus = getCurrentFocus();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the window's soft input state to hidden applies even when nothing has
                // focus. The explicit hide below needs a focused view for its window token, so it
                // is skipped when there is none.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                if (viewWithFocus != null) {
                    InputMethodManager inputManager = (InputMethodManager) SearchActivity.this.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Open the suggestion client connection again
        Utils.getSuggestionClient().makeConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the keyboard on pause stops it from staying open once another activity, such as
        // the result screen, takes over.
        hideKeyBoard();
    }
}
