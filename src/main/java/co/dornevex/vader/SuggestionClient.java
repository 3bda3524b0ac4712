package co.dornevex.vader;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

/**
 * Remote search suggestions from a service that answers in the OpenSearch form
 * ["query",["s1","s2",...]].
 */
public class SuggestionClient {

    private static final Logger _logger = LoggerFactory.getTrimmer(SuggestionClient.class, "suggestion");
    private static final String DEFAULT_ENDPOINT = "https://suggestqueries.google.com/complete/search?client=firefox&oe=utf-8&q=";
    private static final int TIMEOUT_IN_SECONDS = 5;

    private final OkHttpClient _okHttpClient;

    public SuggestionClient() {
        _okHttpClient = new OkHttpClient();
        _okHttpClient.setConnectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        _okHttpClient.setReadTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Opens a connection to the service in the background (a HEAD request on the endpoint), so the
     * first query can reuse it from the connection pool. Returns at once.
     */
    public void makeConnection() {
        Request request = new Request.Builder().url(getEndpoint()).head().build();
        _okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                _logger.debug("Unable to connect to suggestion service", e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        });
    }

    /**
     * Blocking. Returns at most count suggestions for the query, in the service's order. Throws
     * on a network failure, a response other than 2xx, or a body not in the expected form.
     */
    public List<String> getSuggestions(String query, int count) throws IOException, JSONException {
        Request request = new Request.Builder().url(getEndpoint() + URLEncoder.encode(query, "UTF-8")).build();
        Response response = _okHttpClient.newCall(request).execute();
        String body;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Suggestion service answered " + response.code());
            }
            body = response.body().string();
        } finally {
            response.body().close();
        }

        JSONArray suggestionArray = new JSONArray(body).getJSONArray(1);
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < suggestionArray.length() && suggestions.size() < count; i++) {
            suggestions.add(suggestionArray.getString(i));
        }
        return suggestions;
    }

    /**
     * A URL prefix that the encoded query is appended to. The system property
     * vader.suggestion.url, read on each request, replaces the default one.
     */
    private String getEndpoint() {
        return System.getProperty("vader.suggestion.url", DEFAULT_ENDPOINT);
    }
}
