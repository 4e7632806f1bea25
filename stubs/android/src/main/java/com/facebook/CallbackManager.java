// Stand-in for the Facebook SDK: carries the outcome of a login back to the callback registered for it.
package com.facebook;

public interface CallbackManager {

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new com.facebook.login.LoginCallbackManager();
        }
    }
}
