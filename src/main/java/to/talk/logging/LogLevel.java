package to.talk.logging;

import ch.qos.logback.classic.Level;

/**
 * Levels offered to callers, each backed by its logback level. ALL lets every event through when
 * used as a threshold.
 */
public enum LogLevel {
    TRACE(Level.TRACE),
    DEBUG(Level.DEBUG),
    INFO(Level.INFO),
    WARN(Level.WARN),
    ERROR(Level.ERROR),
    ALL(Level.ALL);

    private final Level _logbackLevel;

    LogLevel(Level logbackLevel) {
        _logbackLevel = logbackLevel;
    }

    public Level getLogbackLevel() {
        return _logbackLevel;
    }
}
