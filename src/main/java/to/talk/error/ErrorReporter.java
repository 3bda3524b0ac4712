/*
 * Process-wide facade that forwards every call to one IErrorReporter chosen at init. Until init
 * runs, and whenever reporting is disabled, calls go to the DummyErrorReporter; when reporting is
 * enabled, a CrashlyticsReporter replaces it. The crash-on-silent-error flag is checked before
 * delegation, and when it is set, silent exceptions and errors are rethrown on a new thread
 * instead of being reported.
 */
package to.talk.error;

import android.content.Context;

import to.talk.error.config.ErrorReporterConfig;

public class ErrorReporter {
    private IErrorReporter _reporter;
    private boolean _crashOnSilentError;
    private static ErrorReporter mInstance = new ErrorReporter();

    public ErrorReporter() {
        _reporter = new DummyErrorReporter();
    }

    public static ErrorReporter getInstance() {
        return mInstance;
    }

    /**
     * The reporter must be chosen before _reporter.init runs; otherwise the Crashlytics instance
     * would be used without being initialised.
     */
    public void init(final Context context, final IErrorReporterStore store, final ErrorReporterConfig config) {
        if (config.isErrorReportingEnabled()) {
            _reporter = new CrashlyticsReporter();
        }

        _crashOnSilentError = config.shouldCrashOnSilentError();
        _reporter.init(store, context, config);
    }

    public void handleSilentException(final String logTag, final Throwable e) {
        if (_crashOnSilentError) {
            causeCrash(e);
        }
        else {
            _reporter.handleSilentException(e);
        }
    }

    /**
     * Throwing inside a fresh thread makes the RuntimeException uncaught on that thread, while the
     * calling thread returns normally.
     */
    private void causeCrash(final Throwable e) {
        Thread newThread = new Thread(new Runnable() {
            public void run() {
                throw new RuntimeException(e);
            }
        });

        newThread.start();
    }

    public void putCustomData(final String key, final String value) {
        _reporter.putCustomData(key, value);
    }

    public void handleTermination(final Context context) {
        _reporter.handleTermination(context);
    }

    public void setUserName(final String username) {
        _reporter.setUserName(username);
    }

    public void leaveBreadCrumb(final String crumb) {
        _reporter.leaveBreadCrumb(crumb);
    }

    public void setUserIdentifier(final String identifier) {
        _reporter.setUserIdentifier(identifier);
    }

    public void setUserEmail(final String email) {
        _reporter.setUserEmail(email);
    }

    public void handleSilentError(final String errorMessage) {
        if (_crashOnSilentError) {
            causeCrash(new Throwable(errorMessage));
        }
        else {
            _reporter.handleSilentError(errorMessage);
        }
    }
}
