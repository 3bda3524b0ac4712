/*
 * Stands in for a real reporter and ignores every call except silent exceptions and errors. Those
 * are rethrown, wrapped in a RuntimeException, on a new thread, so they surface as uncaught there
 * while the caller's thread carries on.
 */
package to.talk.error;

import android.content.Context;

import to.talk.error.config.ErrorReporterConfig;

class DummyErrorReporter extends IErrorReporter {
    /**
     * Does not call super.init, so no build date is recorded.
     */
    public void init(final IErrorReporterStore store, final Context context, final ErrorReporterConfig config) {
        // No-op
    }

    @Override
    public void handleSilentException(final Throwable e) {
        Thread newThread = new Thread(new Runnable() {
            public void run() {
                throw new RuntimeException(e);
            }
        });

        newThread.start();
    }

    @Override
    public void putCustomData(final String key, final String value) {
        // No-op
    }

    @Override
    public void handleTermination(final Context context) {
        // No-op
    }

    @Override
    public void setUserName(final String username) {
        // No-op
    }

    @Override
    public void setUserEmail(final String email) {
        // No-op
    }

    @Override
    public void setUserIdentifier(final String identifier) {
        // No-op
    }

    @Override
    public void leaveBreadCrumb(String crumb) {
        // No-op
    }

    @Override
    public void handleSilentError(String errorMessage) {
        // The message is wrapped in a Throwable and goes through the same new-thread rethrow.
        handleSilentException(new Throwable(errorMessage));
    }
}
