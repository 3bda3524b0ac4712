/*
 * Wraps an slf4j logger with one marker built from a tag, so every event carries that tag. Each
 * public trace, debug, info, warn and error overload feeds the private log methods, which format
 * placeholders with slf4j's MessageFormatter and then reach one switch that calls the wrapped
 * logger. Error-level events are also sent to the ErrorReporter singleton as silent errors and
 * exceptions. Tags added or removed later change that marker's children, so calls made after the
 * change carry them.
 */
package to.talk.logging;

import com.google.common.base.Strings;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

import to.talk.error.ErrorReporter;

/**
 * Trims slf4j api.
 */
public class Logger {
    private final org.slf4j.Logger _logger;
    /**
     * MarkerFactory hands back one shared marker per name, so loggers made with the same tag share
     * this object and its added tags.
     */
    private final Marker _marker;

    public Logger(org.slf4j.Logger logger, String tag) {
        _logger = logger;
        _marker = MarkerFactory.getMarker(tag);
    }

    /**
     * Any level without a case here, such as ALL, falls through the switch and logs nothing. For
     * ERROR the message and the throwable are each reported on their own, and each is skipped when
     * empty or null.
     */
    private void log(String msg, @Nullable Throwable t, final LogLevel logLevel) {
        switch (logLevel) {
            case DEBUG:
                _logger.debug(_marker, msg, t);
                break;
            case TRACE:
                _logger.trace(_marker, msg, t);
                break;
            case INFO:
                _logger.info(_marker, msg, t);
                break;
            case WARN:
                _logger.warn(_marker, msg, t);
                break;
            case ERROR:
                _logger.error(_marker, msg, t);
                reportError(msg);
                reportException(t);
                break;
        }
}

    /**
     * Log an event formatted as a Slf4j {@link FormattingTuple}.
     *
     * @param logLevel the log Level (INFO, ERROR..)
     * @param ft       formatted {@link FormattingTuple} to log
     */
    private void log(final LogLevel logLevel, final FormattingTuple ft) {
        log(ft.getMessage(), ft.getThrowable(), logLevel);
    }

    private void log(final LogLevel logLevel, String message) {
        log(message, null, logLevel);
    }

    /**
     * The formatter fills the first {} with arg1; if the argument is a Throwable that no
     * placeholder uses, it may come back as the tuple's throwable and so reach the reporting path.
     */
    private void log(final LogLevel logLevel, String message, @Nullable Object arg1) {
        FormattingTuple ft = MessageFormatter.format(message, arg1);
        log(logLevel, ft);
    }

    private void log(final LogLevel logLevel, String message, @Nullable Object arg1, @Nullable Object arg2) {
        FormattingTuple ft = MessageFormatter.format(message, arg1, arg2);
        log(logLevel, ft);
    }

    /**
     * The array comes before the message so that this overload stays apart from the one that takes
     * a single Object.
     */
    private void log(final LogLevel logLevel, Object[] argArray, String message) {
        FormattingTuple ft = MessageFormatter.arrayFormat(message, argArray);
        log(logLevel, ft);
    }

    /**
     * Start of APIS
     */

    public void trace(String format) {
        log(LogLevel.TRACE, format);
    }

    public void trace(String format, @Nullable Object arg) {
        log(LogLevel.TRACE, format, arg);
    }

    public void trace(String format, @Nullable Object arg1, @Nullable Object arg2) {
        log(LogLevel.TRACE, format, arg1, arg2);
    }

    /**
     * Calls with one or two arguments bind to the fixed-arity overloads; only three or more, or an
     * explicit array, arrive here, e.g. trace("{} {} {}", a, b, c).
     */
    public void trace(String format, Object... arguments) {
        log(LogLevel.TRACE, arguments, format);
    }

    /**
     * A Throwable argument picks this overload over the single-Object one because it is more
     * specific, so the message is not formatted and any {} stays literal.
     */
    public void trace(String s, @Nullable Throwable throwable) {
        log(s, throwable, LogLevel.TRACE);
    }

    public void debug(String format) {
        log(LogLevel.DEBUG, format);
    }

    public void debug(String format, @Nullable Object arg) {
        log(LogLevel.DEBUG, format, arg);
    }

    public void debug(String format, @Nullable Object arg1, @Nullable Object arg2) {
        log(LogLevel.DEBUG, format, arg1, arg2);
    }

    public void debug(String format, Object... arguments) {
        log(LogLevel.DEBUG, arguments, format);
    }

    public void debug(String s, @Nullable Throwable throwable) {
        log(s, throwable, LogLevel.DEBUG);
    }

    public void info(String format) {
        log(LogLevel.INFO, format);
    }

    public void info(String format, @Nullable Object arg) {
        log(LogLevel.INFO, format, arg);
    }

    public void info(String format, @Nullable Object arg1, @Nullable Object arg2) {
        log(LogLevel.INFO, format, arg1, arg2);
    }

    public void info(String format, Object... arguments) {
        log(LogLevel.INFO, arguments, format);
    }

    public void info(String s, @Nullable Throwable throwable) {
        log(s, throwable, LogLevel.INFO);
    }

    public void warn(String format) {
        log(LogLevel.WARN, format);
    }

    public void warn(String format, @Nullable Object arg) {
        log(LogLevel.WARN, format, arg);
    }

    public void warn(String format, Object... arguments) {
        log(LogLevel.WARN, arguments, format);
    }

    public void warn(String format, @Nullable Object arg1, @Nullable Object arg2) {
        log(LogLevel.WARN, format, arg1, arg2);
    }

    public void warn(String s, Throwable throwable) {
        log(s, throwable, LogLevel.WARN);
    }

    /**
     * Unlike the lower levels, every error overload also forwards a non-empty message to the error
     * reporter.
     */
    public void error(String format) {
        log(LogLevel.ERROR, format);
    }

    public void error(String format, @Nullable Object arg) {
        log(LogLevel.ERROR, format, arg);
    }

    public void error(String format, @Nullable Object arg1, @Nullable Object arg2) {
        log(LogLevel.ERROR, format, arg1, arg2);
    }

    public void error(String format, Object... arguments) {
        log(LogLevel.ERROR, arguments, format);
    }

    public void error(String s, Throwable throwable) {
        log(s, throwable, LogLevel.ERROR);
    }

    /**
     * Add tags for logging.
     *
     * @param tags tag to add.
     */
    public void addTags(String... tags) {
        // Each tag becomes a child reference of this logger's marker, so marker-based filters can
        // match on it as well as on the main tag.
        for (String logTag : tags) {
            _marker.add(MarkerFactory.getMarker(logTag));
        }
    }

    /**
     * Remove tags for logging.
     *
     * @param tags tags to remove.
     */
    public void removeTags(String... tags) {
        for (String logTag : tags) {
            _marker.remove(MarkerFactory.getMarker(logTag));
        }
    }

    private void reportException(@Nullable Throwable throwable) {
        if (throwable != null) {
            // The main tag's name is passed along as the label for the reported exception.
            ErrorReporter.getInstance().handleSilentException(_marker.getName(), throwable);
        }
    }

    private void reportError(String message) {
        // This skip means error(Throwable), which logs an empty message, reports only the
        // exception.
        if (!Strings.isNullOrEmpty(message)) {
            ErrorReporter.getInstance().handleSilentError(message);
        }
    }

    public void error(Throwable throwable) {
        log("", throwable, LogLevel.ERROR);
    }
}
