package com.tormelin.ereader.sharedprefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper

/**
 * The app's own preferences (versions seen, proxy switch, what was shown or exposed...).
 */
object AppPreferencesHelper {

    private const val PREFS_NAME = "appPreferences"

    val sharedPrefs: SharedPrefsHelper by lazy { SharedPrefsHelper(CDApplication.CONTEXT, PREFS_NAME) }

    private fun exposedRechargeCoinItemsKey() = "exposedRechargeCoinItems-${UserManager.user?.userId ?: 0L}"

    /** The ids of itemIds this user has not been shown yet. */
    fun getUserExposedRechargeCoinItemList(itemIds: ArrayList<String>): List<String> {
        val exposed = sharedPrefs.getStringSet(exposedRechargeCoinItemsKey())
        return itemIds.filter { it !in exposed }
    }

    fun isCommentPrivacyAgreed(): Boolean = sharedPrefs.getBoolean("commentPrivacyAgreed")
    fun setCommentPrivacyAgreed() = sharedPrefs.putBoolean("commentPrivacyAgreed", true)

    /** Binding an email takes the privacy tick of the bind dialog, so comments need not ask again. */
    fun onEmailBindSuccess() = setCommentPrivacyAgreed()

    /** Notes the ids as shown to this user. */
    fun exposeRechargeCoinItemList(itemIds: List<String>) {
        val exposed = HashSet(sharedPrefs.getStringSet(exposedRechargeCoinItemsKey()))
        exposed.addAll(itemIds)
        sharedPrefs.putStringSet(exposedRechargeCoinItemsKey(), exposed)
    }
}
