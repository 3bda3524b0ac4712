package to.talk.logging.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;

import to.talk.logging.store.ILogStore;

public class SizeBasedTriggeringPolicy<Log> extends TriggeringPolicyBase<Log> {

    private static final int DEFAULT_SIZE = 512 * 1024; //512 * 1KB

    private final int _maxFileSize;

    public SizeBasedTriggeringPolicy() {
        _maxFileSize = DEFAULT_SIZE;
    }

    /**
     * maxFileSize is compared with the store size in bytes.
     */
    public SizeBasedTriggeringPolicy(int maxFileSize) {
        _maxFileSize = maxFileSize;
    }

    /**
     * @param store The log store whose size is checked
     * @param event The current logging event
     * @return whether a rollover should be triggered
     */
    @Override
    public boolean isTriggeringEvent(ILogStore<Log> store, ILoggingEvent event) {
        // An unstarted policy never triggers. At or above the limit, every event triggers until
        // the store shrinks below it.
        return (isStarted()) && (store.getStoreSize() >= _maxFileSize);
    }
}
