// Stand-in for the Facebook SDK: the CallbackManager that LoginManager reports a login to.
package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public final class LoginCallbackManager implements CallbackManager {

    FacebookCallback<LoginResult> callback;

    void deliver(LoginResult result) {
        if (callback == null) return;
        if (result != null) callback.onSuccess(result); else callback.onCancel();
    }
}
