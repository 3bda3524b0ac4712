/*
 * Holds the four settings that ErrorReporter.init reads: the build date recorded as custom data,
 * whether the Crashlytics reporter is used, whether silent errors crash, and an app key exposed
 * only through its getter.
 */
package to.talk.error.config;

public class ErrorReporterConfig {
    private final String _appKey;
    private String _appBuildDate;

    private boolean _errorReportingEnabled;
    private boolean _crashOnSilentError;

    public ErrorReporterConfig(final String appBuildDate, final boolean errorReportingEnabled, final boolean crashOnSilentError, final String appKey) {
        _appBuildDate = appBuildDate;

        _errorReportingEnabled = errorReportingEnabled;
        _crashOnSilentError = crashOnSilentError;

        _appKey = appKey;
    }

    public boolean shouldCrashOnSilentError() {
        return _crashOnSilentError;
    }

    public String getAppKey() {
        return _appKey;
    }

    public String getAppBuildDate() {
        return _appBuildDate;
    }

    public boolean isErrorReportingEnabled() {
        return _errorReportingEnabled;
    }
}
