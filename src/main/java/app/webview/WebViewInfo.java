/*
 * Declares what callers can query about the app, device and WebView state, plus a callback-based
 * user agent fetch and a test-mode switch.
 */
package app.webview;

import model.PlacementConfig;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

public interface WebViewInfo {
    String getAppVersion();

    boolean isDebugEnabled();

    PlacementConfig getPlacementConfig();

    /**
     * Callers must handle a null result here.
     */
    @Nullable
    String getUserAgent();

    String getSessionId();

    boolean isNetworkAvailable();

    boolean isReady();

    void fetchUserAgent(Consumer<String> userAgentListener);

    double getScreenDensity();

    boolean isLowMemory();

    boolean isTablet();

    void setTestMode(boolean value);
}
