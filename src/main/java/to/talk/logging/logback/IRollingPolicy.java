package to.talk.logging.logback;

import to.talk.logging.store.ILogStore;

/**
 * Makes room in a log store when its triggering policy fires.
 */
public interface IRollingPolicy<Log> {
    void rollover();

    ILogStore<Log> getStore();
}
