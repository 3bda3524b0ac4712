package to.talk.logging.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.spi.LifeCycle;

import to.talk.logging.store.ILogStore;

/**
 * Decides, for each event, whether the store must be rolled over before the event is appended.
 */
public interface TriggeringPolicy<Log> extends LifeCycle {
    boolean isTriggeringEvent(ILogStore<Log> store, ILoggingEvent event);
}
