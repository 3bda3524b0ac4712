package to.talk.logging.logback;

/**
 * Keeps the started flag; subclasses check isStarted() in isTriggeringEvent.
 */
public abstract class TriggeringPolicyBase<Log> implements TriggeringPolicy<Log> {
    private volatile boolean _started;

    @Override
    public void start() {
        _started = true;
    }

    @Override
    public void stop() {
        _started = false;
    }

    @Override
    public boolean isStarted() {
        return _started;
    }
}
