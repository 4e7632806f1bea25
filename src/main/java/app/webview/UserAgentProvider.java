package app.webview;

import model.StoredValue;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.webkit.WebSettings;

import androidx.core.util.Consumer;

import com.vungle.warren.VungleLogger;

public class UserAgentProvider {
    public final String TAG = UserAgentProvider.class.getSimpleName();

    public final Context appContext;
    public final com.vungle.warren.persistence.Repository repository;

    public UserAgentProvider(Context appContext,
            com.vungle.warren.persistence.Repository repository) {
        this.appContext = appContext;
        this.repository = repository;
    }

    public void fetchUserAgent(Consumer<String> userAgentListener) {
        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(appContext);
            // The listener gets the agent once, after the try, even if saving throws.
            //only save if not exception
            saveUserAgent(userAgent);

        } catch (Exception e) {
            // These checks only pick a log message; null is passed on only if reading the agent failed.
            if (e instanceof com.vungle.warren.persistence.DatabaseHelper.DBException) {
                VungleLogger.error(TAG, "Ran into database issue");
            }
            if (e instanceof AndroidRuntimeException) {
                VungleLogger.error(TAG, "WebView could be missing here");
            }
        }
        userAgentListener.accept(userAgent);
    }

    /**
     * Stores the agent under key userAgent, and any repository exception reaches the caller.
     */
    public final void saveUserAgent(String userAgent) throws com.vungle.warren.persistence.DatabaseHelper.DBException {
        StoredValue storedValue = new StoredValue("userAgent");
        storedValue.putValue("userAgent", userAgent);
        repository.save(storedValue);
    }
}
