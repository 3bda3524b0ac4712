package co.dornevex.vader;

/**
 * A suggestion text with the length of the typed part it starts with.
 */
public class AutoCompleteString {

    private final String _string;
    private final int _prefixLength;

    public AutoCompleteString(String string, int prefixLength) {
        _string = string;
        _prefixLength = prefixLength;
    }

    public String getString() {
        return _string;
    }

    public int getPrefixLength() {
        return _prefixLength;
    }
}
