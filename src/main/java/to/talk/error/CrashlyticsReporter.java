/*
 * Forwards error reports and user details to Crashlytics, and mirrors every custom key and user
 * field into a JSON dictionary saved in the error-reporter store, so the values survive restarts.
 * init loads that dictionary, and each later update rewrites the saved copy under one key. One
 * lock guards every read and write of the dictionary.
 */
package to.talk.error;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import to.talk.error.config.ErrorReporterConfig;

class CrashlyticsReporter extends IErrorReporter {
    private static final String KEY_EMAIL = "crashlytics:email";
    private static final String KEY_IDENTIFIER = "crashlytics:identifier";
    private static final String KEY_USERNAME = "crashlytics:username";
    /**
     * Store key under which the whole dictionary is saved as JSON text. The three keys above are
     * reserved names that map to Crashlytics user fields.
     */
    private static final String DICTIONARY_KEY = "crashlytics:key";

    private JSONObject _jsonDict;
    private final Object _lock = new Object();
    private IErrorReporterStore _store;

    private void initDictionary() {
        final String dictionary = _store.getString(DICTIONARY_KEY);

        synchronized (_lock) {
            try {
                // Any exception while parsing the stored text falls back to an empty dictionary,
                // so init never fails here.
                _jsonDict = new JSONObject(dictionary);
            }
            catch (Exception e) {
                _jsonDict = new JSONObject();
            }
        }
    }

    /**
     * Order matters here. The store must be set before initDictionary reads it, and Fabric must
     * start before any Crashlytics call. super.init comes last because it calls putCustomData,
     * which needs both the store and the dictionary.
     */
    protected void init(final IErrorReporterStore store, final Context context, final ErrorReporterConfig config) {
        _store = store;
        Fabric.with(context, new Crashlytics());
        initDictionary();
        super.init(store, context, config);
    }

    public void handleSilentException(final Throwable e) {
        Log.d("Crashlytics", "Reporting exception", e);
        Crashlytics.logException(e);
    }

    @Override
    public void putCustomData(final String key, final String value) {
        try {
            synchronized (_lock) {
                _jsonDict.put(key, value);

                // Replays every saved entry, not just the new one, so the first put after start
                // re-sends values loaded from the store. For example, a saved email goes to
                // setUserEmail, while build_date goes to setString.
                final Iterator<String> keys = _jsonDict.keys();
                while (keys.hasNext()) {
                    final String currKey = keys.next();

                    if (KEY_EMAIL.equals(currKey)) { Crashlytics.setUserEmail(_jsonDict.getString(KEY_EMAIL)); }
                    else if (KEY_IDENTIFIER.equals(currKey)) { Crashlytics.setUserIdentifier(_jsonDict.getString(KEY_IDENTIFIER)); }
                    else if (KEY_USERNAME.equals(currKey)) { Crashlytics.setUserName(_jsonDict.getString(KEY_USERNAME)); }
                    else { Crashlytics.setString(currKey, _jsonDict.getString(currKey)); }
                }

                _store.putString(DICTIONARY_KEY, _jsonDict.toString());
            }
        }
        catch (JSONException e) {
            // A JSON failure is itself reported as a silent exception rather than thrown to the
            // caller.
            handleSilentException(e);
        }
    }

    public void handleTermination(Context context) {
    }

    public void setUserName(final String username) {
        try {
            synchronized (_lock) {
                // Saved under the reserved key so that a later putCustomData replay, including one
                // after a restart, re-applies the name. The Crashlytics call runs after the lock
                // is released.
                _jsonDict.put(KEY_USERNAME, username);
                _store.putString(DICTIONARY_KEY, _jsonDict.toString());
            }

            Crashlytics.setUserName(username);
        }
        catch (JSONException e) {
            handleSilentException(e);
        }
    }

    public void setUserEmail(final String email) {
        try {
            synchronized (_lock) {
                _jsonDict.put(KEY_EMAIL, email);
                _store.putString(DICTIONARY_KEY, _jsonDict.toString());
            }

            Crashlytics.setUserEmail(email);
        }
        catch (JSONException e) {
            handleSilentException(e);
        }
    }

    public void setUserIdentifier(final String identifer) {
        try {
            synchronized (_lock) {
                _jsonDict.put(KEY_IDENTIFIER, identifer);
                _store.putString(DICTIONARY_KEY, _jsonDict.toString());
            }

            Crashlytics.setUserIdentifier(identifer);
        }
        catch (JSONException e) {
            handleSilentException(e);
        }
    }

    public void leaveBreadCrumb(String crumb) {
        Crashlytics.log(crumb);
    }

    public void handleSilentError(String errorMessage) {
        handleSilentException(new Exception(errorMessage));
    }
}
