package to.talk.logging;

import android.content.Context;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.turbo.MarkerFilter;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.spi.FilterReply;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import to.talk.logging.logback.IRollingPolicy;
import to.talk.logging.logback.JsonLogStoreAppender;
import to.talk.logging.logback.RollingJsonStoreAppender;
import to.talk.logging.logback.SizeBasedRollingPolicy;
import to.talk.logging.logback.ThreadedLogcatAppender;
import to.talk.logging.logback.TriggeringPolicy;
import to.talk.logging.store.FileStore;
import to.talk.logging.store.ILogStore;
import to.talk.logging.store.JsonTapeConverter;

/**
 * Trims slf4j api usage and
 * exposes custom filters and appenders to logback.
 */
public class LoggerFactory {
    /**
     * The cast requires logback-classic to be the bound slf4j implementation. The getTrimmer
     * overloads make the same cast.
     */
    private static final ch.qos.logback.classic.Logger _rootLogger =
            (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
    private static final LoggerContext _loggerContext = _rootLogger.getLoggerContext();

    static {
        // This runs once, on the first use of the class. reset() drops any configuration loaded
        // before it, so only the appenders and filters added in this class apply.
        _loggerContext.reset();

        LogcatAppender logcatAppender = new ThreadedLogcatAppender();
        logcatAppender.setContext(_loggerContext);
        logcatAppender.setEncoder(getPatternLayoutEncoder("[%mdc] [%thread] %marker : %msg%n"));
        // setLoggingLevel finds the logcat appender by this name.
        logcatAppender.setName(LogcatAppender.class.getName());
        logcatAppender.start();
        _rootLogger.addAppender(logcatAppender);
    }

    /**
     * A logback component does nothing until start() is called, so the encoder is started before
     * any appender receives it.
     */
    private static PatternLayoutEncoder getPatternLayoutEncoder(String pattern) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(_loggerContext);
        encoder.setPattern(pattern);
        encoder.start();
        return encoder;
    }

    /**
     * Create instance of Trimmer.
     *
     * @param clazzInstance to create the Trimmer for
     * @param tag           module tag
     *
     * @return Trimmer for clazzInstance
     */
    public static Logger getTrimmer(Object clazzInstance, String tag) {
        // Each instance gets its own logger named after its class and hash. For example, an
        // instance of Foo whose hash is 0x1b6d3586 gets the logger "Foo@1b6d3586". It inherits the
        // root logger's appenders.
        org.slf4j.Logger logger = (ch.qos.logback.classic.Logger)
                org.slf4j.LoggerFactory.getLogger(clazzInstance.getClass().getSimpleName() + "@" + Integer.toHexString(clazzInstance.hashCode()));
        return new Logger(logger, tag);
    }

    /**
     * Create instance of Trimmer.
     *
     * @param tag tag to create  the Trimmer for.
     *
     * @return Trimmer for tag
     */
    public static Logger getTrimmer(String tag) {
        // Logs through the root logger itself. Only the tag marker tells these entries apart.
        return new Logger(_rootLogger, tag);
    }

    /**
     * Create instance of Trimmer.
     *
     * @param clazz    class for which needs the Trimmer.
     * @param tag      module tag
     *
     * @return Trimmer for clazz
     */
    public static Logger getTrimmer(Class clazz, String tag) {
        org.slf4j.Logger logger = (ch.qos.logback.classic.Logger)
                org.slf4j.LoggerFactory.getLogger(clazz);
        return new Logger(logger, tag);
    }

    /**
     * Create a json log store appender and attach it to the root logger.
     *
     * @param context context used to resolve the files directory
     * @param filepath filepath for the log store
     */
    public static ILogStore<JSONObject> addJsonLogStoreAppender(Context context, String filepath) {
        return addJsonLogStoreAppender(context, filepath, LogLevel.ALL);
    }

    public static ILogStore<JSONObject> addJsonLogStoreAppender(final Context context, final String filepath, final LogLevel minLogLevel) {
        File file = new File(context.getFilesDir(), filepath);
        return addJsonLogStoreAppender(file, minLogLevel);
    }

    public static ILogStore<JSONObject> addJsonLogStoreAppender(final File file) {
        return addJsonLogStoreAppender(file, LogLevel.ALL);
    }

    public static void setLoggingLevel(final LogLevel minLogLevel){
        Appender<ILoggingEvent> logcatAppender = _rootLogger.getAppender(LogcatAppender.class.getName());
        if(logcatAppender != null) {
            // Earlier filters are dropped, so the level given is the one that applies. If no
            // logcat appender is found, nothing changes.
            logcatAppender.clearAllFilters();
            logcatAppender.addFilter(getThresholdFilter(minLogLevel));
        }
    }

    public static void addFileAppender(@NotNull final String logDirectoryPath, @NotNull final LoggingConfig loggingConfig, @NotNull Level loggingLevel){
        _rootLogger.debug("add file appender : directory : {}, file prefix : {}", logDirectoryPath, loggingConfig.getLogFilePrefix());
        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(_loggerContext);
        appender.setEncoder(getPatternLayoutEncoder(loggingConfig.getLogPattern()));
        // NOTE : use file prefix to start write with
        appender.setFile(logDirectoryPath + "/" + loggingConfig.getLogFilePrefix() + ".0.txt");

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setParent(appender);
        rollingPolicy.setContext(_loggerContext);
        rollingPolicy.setFileNamePattern(logDirectoryPath + "/" + loggingConfig.getLogFilePrefix() + ".%i.txt");
        // NOTE : set index for roll over, currently setting one archive to be created
        rollingPolicy.setMinIndex(1);
        // With min and max index both 1, a rollover moves app.0.txt to app.1.txt and replaces any
        // earlier archive. At most two files ever exist.
        rollingPolicy.setMaxIndex(1);
        rollingPolicy.start();

        // The size text is parsed by logback, for example "5MB" or "512KB".
        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>(loggingConfig.getLogFileSize());
        triggeringPolicy.setContext(_loggerContext);
        triggeringPolicy.start();

        appender.setRollingPolicy(rollingPolicy);
        appender.setTriggeringPolicy(triggeringPolicy);
        appender.setName(RollingFileAppender.class.getName());
        appender.start();
        // This sets the root level, which limits every appender and not only this file.
        _rootLogger.setLevel(loggingLevel);
        _rootLogger.addAppender(appender);
    }


    /**
     * Create a json log store appender and attach it to the root logger.
     *
     * @param file tape to attach the json appender to.
     */
    public static ILogStore<JSONObject> addJsonLogStoreAppender(File file, final LogLevel minLogLevel) {
        ILogStore<JSONObject> store = new FileStore<>(file, new JsonTapeConverter());
        JsonLogStoreAppender jsonLogAppender = new JsonLogStoreAppender(store);
        // The threshold filter is added before start() so that the first event is already
        // filtered.
        jsonLogAppender.addFilter(getThresholdFilter(minLogLevel));
        jsonLogAppender.setContext(_loggerContext);
        jsonLogAppender.start();
        _rootLogger.addAppender(jsonLogAppender);
        return store;
    }

    /**
     * Create a JSON appender that rolls the store using a size based rolling policy.
     *
     * To read, simply peek using the returned ILogStore.
     *
     * @param context context used to resolve the files directory
     * @param filePath filepath for file store
     *
     * @return the log store
     */
    public static ILogStore<JSONObject> addRollingJsonLogStoreAppender(Context context, String filePath, LogLevel minLogLevel) {
        File file = new File(context.getFilesDir(), filePath);

        ILogStore<JSONObject> store = new FileStore<>(file, new JsonTapeConverter());

        IRollingPolicy<JSONObject> rollingPolicy = new SizeBasedRollingPolicy<>(store);

        // The full name keeps this policy apart from the logback SizeBasedTriggeringPolicy
        // imported above.
        TriggeringPolicy<JSONObject> triggeringPolicy = new to.talk.logging.logback.SizeBasedTriggeringPolicy<>();
        triggeringPolicy.start();

        RollingJsonStoreAppender appender = new RollingJsonStoreAppender(rollingPolicy, triggeringPolicy);
        appender.setContext(_loggerContext);
        appender.addFilter(getThresholdFilter(minLogLevel));
        appender.setEncoder(getPatternLayoutEncoder("%msg%n"));
        appender.start();

        _rootLogger.addAppender(appender);

        return store;
    }

    public static void startRejecting(String tag) {
        // This adds a global turbo filter that denies events whose marker is, or contains, the
        // tag. It applies before any logger level or appender is consulted.
        addMarkerFilter(tag, false);
    }

    private static Filter<ILoggingEvent> getThresholdFilter(LogLevel minLogLevel) {
        ThresholdFilter filter = new ThresholdFilter();
        // ThresholdFilter takes the level as its string name.
        filter.setLevel(minLogLevel.getLogbackLevel().levelStr);
        filter.setContext(_loggerContext);
        filter.start();
        return filter;
    }

    /**
     * Adds a global filter that should either accept or deny certain log messages based on their markers.
     *
     * @param marker tag to filter on.
     * @param accept should log message be accepted or rejected
     */
    private static void addMarkerFilter(String marker, boolean accept) {
        MarkerFilter filter = new MarkerFilter();
        // On a mismatch the filter stays neutral, so other events pass on to the normal checks.
        filter.setOnMatch(accept ? FilterReply.ACCEPT.name() : FilterReply.DENY.name());
        filter.setMarker(marker);
        filter.setContext(_loggerContext);
        filter.start();
        //Filters added to a LoggerContext are global in scope.
        _loggerContext.addTurboFilter(filter);
    }
}
