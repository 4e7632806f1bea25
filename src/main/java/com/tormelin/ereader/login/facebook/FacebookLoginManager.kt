/*
 * Starts a Facebook login that asks for email and public profile permissions, from either an
 * activity or a fragment, and reports the outcome to a listener. Each authorize overload creates
 * the shared callback manager if there is none and registers a callback on it. On success the
 * callback passes the access token and user id to the listener; on cancel or error it reports a
 * failure. It then logs out any current session and starts the login. The callback manager lives
 * in this singleton and is cleared after each outcome, so the next call creates a fresh one.
 */
package com.tormelin.ereader.login.facebook

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

object FacebookLoginManager {

    /**
     * Shared by both overloads: set by authorize and reset to null once a login result arrives.
     */
    private var callbackManager: CallbackManager? = null

    fun authorize(activity: FragmentActivity, listener: OnFacebookLoginListener) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    listener.onFailed()
                    // Clearing the field makes the next authorize create a new CallbackManager
                    // instead of reusing this one.
                    callbackManager = null
                }

                override fun onError(error: FacebookException) {
                    listener.onFailed()
                    callbackManager = null
                }

                override fun onSuccess(loginResult: LoginResult) {
                    listener.onSuccess(loginResult.accessToken.token, loginResult.accessToken.userId)
                    callbackManager = null
                }
            })

        // Logging out first drops any cached access token, so an earlier account's session is not
        // reused.
        LoginManager.getInstance().logOut()
        // The non-null assertion holds because the field was assigned above on this same call.
        LoginManager.getInstance().logInWithReadPermissions(
            activity,
            callbackManager!!,
            listOf("email", "public_profile")
        )
    }

    /**
     * Same flow as the activity overload, but the login is hosted by the fragment.
     */
    fun authorize(fragment: Fragment, listener: OnFacebookLoginListener) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    listener.onFailed()
                    callbackManager = null
                }

                override fun onError(error: FacebookException) {
                    listener.onFailed()
                    callbackManager = null
                }

                override fun onSuccess(loginResult: LoginResult) {
                    listener.onSuccess(loginResult.accessToken.token, loginResult.accessToken.userId)
                    callbackManager = null
                }
            })

        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(
            fragment,
            callbackManager!!,
            listOf("email", "public_profile")
        )
    }

    interface OnFacebookLoginListener {
        /**
         * The token parameter is nullable, though onSuccess always passes the access token string.
         */
        fun onSuccess(token: String?, userId: String)
        fun onFailed()
    }
}
