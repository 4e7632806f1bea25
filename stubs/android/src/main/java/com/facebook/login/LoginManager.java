// Stand-in for the Facebook SDK: logs in with no Facebook app or server here, so a login ends (on the main thread, as
// it would when the login screen returns) cancelled, unless a test has first set the result with setNextLoginResult.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private LoginResult nextResult;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests: the next login succeeds with this result (null: it is cancelled). */
    public void setNextLoginResult(LoginResult result) {
        nextResult = result;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager instanceof LoginCallbackManager) {
            ((LoginCallbackManager) callbackManager).callback = callback;
        }
    }

    /** This stand-in keeps no session between logins, so there is nothing to drop. */
    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, CallbackManager callbackManager, Collection<String> permissions) {
        logIn(callbackManager);
    }

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        logIn(callbackManager);
    }

    private void logIn(CallbackManager callbackManager) {
        LoginResult result = nextResult;
        nextResult = null;
        main.post(() -> {
            if (callbackManager instanceof LoginCallbackManager) {
                ((LoginCallbackManager) callbackManager).deliver(result);
            }
        });
    }
}
