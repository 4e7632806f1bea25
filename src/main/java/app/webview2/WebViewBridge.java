package app.webview2;

import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * Interface for WebView operations.
 */
public interface WebViewBridge {

    /**
     * Set the callback for message and load events.
     *
     * @param callback The Session.Callback implementation
     */
    void setCallback(Session.Callback callback);

    /**
     * Set whether the bridge should process incoming messages.
     *
     * @param ready true to accept messages
     */
    void setReady(boolean ready);

    /**
     * Set whether the WebView should accept input.
     *
     * @param enabled true to enable input
     */
    void setEnabled(boolean enabled);

    /**
     * Set the JSON message handler.
     *
     * @param handler The JsonMessageHandler to set
     */
    void setJsonHandler(JsonMessageHandler handler);

    /**
     * Set the WebView event listener.
     *
     * @param listener The WebViewEventListener to set
     */
    void setEventListener(WebViewEventListener listener);

    /**
     * Listener interface for WebView events.
     */
    interface WebViewEventListener {
        /**
         * Called when the URL changes.
         *
         * @param url The new URL being loaded or current URL
         */
        void onUrlChanged(String url, boolean isDetec);

        /**
         * Called when WebView render process is gone.
         *
         * @param webView The WebView whose render process is gone
         * @param detail  The render process, may be null
         */
        void onRenderProcessGone(@androidx.annotation.NonNull WebView webView,
                @androidx.annotation.Nullable WebViewRenderProcess detail);

        /**
         * Decides whether a pending load in the given WebView should be overridden. Unlike the
         * platform WebViewClient method of the same name, no URL or request is passed, so an
         * implementation that needs the target must take it from the view or from an earlier
         * onUrlChanged call. The isDetec flag has the same name as the one onUrlChanged receives.
         */
        boolean shouldOverrideUrlLoading(WebView view, boolean isDetec);
    }

    /**
     * Handler interface for JSON messages.
     */
    interface JsonMessageHandler {
        /**
         * Handle a JSON message.
         *
         * @param type JSON message type
         * @param json Full JSON object
         * @return true if message was handled
         */
        boolean handleMessage(String type, JsonObject json);
    }

    /**
     * Report a page load event.
     *
     * @param success    true if load succeeded, false on error
     * @param url        current URL being loaded
     * @param errorCode  error code
     * @param desc       error description
     * @param failingUrl URL that failed to load
     */
    void reportLoad(boolean success, @Nullable String url, @Nullable String errorCode, @Nullable String desc,
            @Nullable String failingUrl);
}
