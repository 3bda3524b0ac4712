/*
 * Exposes one getter that returns a Filter for HTTP suggestions.
 */
package co.dornevex.vader;

import android.widget.Filter;

public interface HttpSuggestionsFilterable
{
    Filter getHttpSuggestionsFilter();
}
