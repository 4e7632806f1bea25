// Stand-in for the Vungle SDK: an ad web session; its Callback hears the session's messages.
package app.webview2;

public final class Session {
    private Session() {
    }

    public interface Callback {
    }
}
