package com.tormelin.ereader.sharedprefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.SharedPrefsHelper

/**
 * The app's own preferences (versions seen, proxy switch, what was shown or exposed...).
 */
object AppPreferencesHelper {

    private const val PREFS_NAME = "appPreferences"

    val sharedPrefs: SharedPrefsHelper by lazy { SharedPrefsHelper(CDApplication.CONTEXT, PREFS_NAME) }
}
