/*
 * Acts as a pass-through screen: it reads the query and engine from its launch intent, opens that
 * engine's search URL with an ACTION_VIEW intent and finishes at once. The query is
 * percent-encoded with Uri.encode before it goes into the URL template, so "cats & dogs" becomes
 * cats%20%26%20dogs.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SearchResultActivity extends Activity {
    public static final String SEARCH_ENGINE = "search-engine";
    public static final String QUERY = "query";
    public static final int SEARCH_ENGINE_GOOGLE = 1;
    public static final int SEARCH_ENGINE_YAHOO = 2;
    private static final String QUERY_URL_GOOGLE = "https://www.google.co.in/search?q=%s";
    private static final String QUERY_URL_YAHOO = "https://in.search.yahoo.com/search?p=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Intent intent = getIntent();
        String query = intent.getStringExtra(QUERY);
        // When the engine extra is absent, Yahoo is used; any value other than
        // SEARCH_ENGINE_GOOGLE also takes the Yahoo branch.
        int searchEngine = intent.getIntExtra(SEARCH_ENGINE, SEARCH_ENGINE_YAHOO);
        if (searchEngine == SEARCH_ENGINE_GOOGLE) {
            Intent intentGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(QUERY_URL_GOOGLE, Uri.encode(query))));
            startActivity(intentGoogle);
            finish();
        } else {
            Intent intentYahoo = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(QUERY_URL_YAHOO, Uri.encode(query))));
            startActivity(intentYahoo);
            finish();
        }

    }
}
