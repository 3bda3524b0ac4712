package to.talk.error;

/**
 * Where an error reporter keeps its data between runs.
 */
public interface IErrorReporterStore {
    /**
     * @return the value stored under key, or null if there is none.
     */
    String getString(String key);

    void putString(String key, String value);
}
