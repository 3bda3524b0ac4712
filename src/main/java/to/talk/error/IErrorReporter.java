/*
 * Base class for reporter back ends. Its only shared behaviour is recording the app build date as
 * custom data during init.
 */
package to.talk.error;

import android.content.Context;

import to.talk.error.config.ErrorReporterConfig;

public abstract class IErrorReporter {
    /**
     * Subclasses that override init must call this only once putCustomData can work, as
     * CrashlyticsReporter does by calling it last.
     */
    protected void init(final IErrorReporterStore store, final Context context, final ErrorReporterConfig config) {
        putCustomData("build_date", config.getAppBuildDate());
    }
    abstract public void handleSilentException(final Throwable e);
    abstract public void putCustomData(final String key, final String data);
    abstract public void handleTermination(Context context);
    abstract public void setUserName(String username);
    abstract public void setUserEmail(String email);
    abstract public void setUserIdentifier(String identifier);
    abstract public void leaveBreadCrumb(String crumb);
    abstract public void handleSilentError(String errorMessage);
}
