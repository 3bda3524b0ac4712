package to.talk.logging.logback;

import to.talk.logging.store.ILogStore;

public class SizeBasedRollingPolicy<Log> implements IRollingPolicy<Log> {

    /**
     * 524288 bytes.
     */
    private static final int DEFAULT_SIZE = 512 * 1024; //512 * 1KB

    ILogStore<Log> _store;
    private final int _maxFileSize;

    public SizeBasedRollingPolicy(ILogStore<Log> store) {
        _store = store;
        _maxFileSize = DEFAULT_SIZE;
    }

    public SizeBasedRollingPolicy(ILogStore<Log> store, int maxFileSize) {
        _store = store;
        _maxFileSize = maxFileSize;
    }

    /**
     * About (size - limit) / 200 entries are removed from the head of the store. For example, a
     * 600 KB store with the default limit gives (614400 - 524288) / 200 = 450. Below the limit the
     * count is zero or negative and nothing is removed.
     */
    @Override
    public void rollover() {
        long logFilesize = _store.getStoreSize();
        //Get a rough estimate of how many logs to remove
        //TODO: How do we know the size of each log?
        int maxNumber = (int) ((logFilesize - _maxFileSize) / 200);

        //TODO: Need some progress listener mechanism during rollover
        //E.g.: show in the log module that we're clearing to update UI
        _store.removeLogs(maxNumber);
    }

    @Override
    public ILogStore<Log> getStore() {
        return _store;
    }
}
