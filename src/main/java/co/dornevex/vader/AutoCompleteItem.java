package co.dornevex.vader;

/**
 * One row of the search drop-down. The content is an AutoCompleteString for the two suggestion
 * types, and a LauncherItem (or a list of APPS items for the grouped row) for APPS.
 */
public class AutoCompleteItem {

    public enum AutoCompleteItemType {
        SEARCH_SUGGESTION_REMOTE,
        SEARCH_SUGGESTION_LOCAL,
        APPS
    }

    private final Object _content;
    private final AutoCompleteItemType _type;

    public AutoCompleteItem(Object content, AutoCompleteItemType type) {
        _content = content;
        _type = type;
    }

    public Object getContent() {
        return _content;
    }

    public AutoCompleteItemType getType() {
        return _type;
    }
}
