/*
 * Reads and writes app settings (chosen gender, current language id and tag, privacy agreement,
 * first-install flag) in a preferences store named "settings". Each getter pairs its key with a
 * default, so a key that was never written returns that default. The store is created lazily, so
 * CDApplication.CONTEXT is read on the first getter or setter call, not when the object loads.
 */
package com.tormelin.ereader.core.business.prefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.SharedPrefsHelper

object SettingsPreferencesHelper {
    const val DEF_CHOSEN_GENDER = 0
    const val DEF_IS_AGREED_PRIVACY = false
    const val DEF_IS_FIRST_INSTALL = true
    /**
     * These key strings are what gets stored, so changing one (such as "isFirstLaunch" behind
     * KEY_IS_FIRST_INSTALL) leaves earlier saved values under the old key.
     */
    const val KEY_APP_VERSION_CODE = "appVersionCode"
    const val KEY_APP_VERSION_NAME = "appVersionName"
    const val KEY_CHOSEN_GENDER = "chosedGender"
    const val KEY_CURRENT_LANG_ID = "currentLangId"
    const val KEY_CURRENT_LANG_TAG = "currentLangTag"
    const val KEY_IS_AGREED_PRIVACY = "isAgreedPrivacy"
    const val KEY_IS_FIRST_INSTALL = "isFirstLaunch"
    private const val PREFS_NAME = "settings"

    val settingsPrefs: SharedPrefsHelper by lazy { SharedPrefsHelper(CDApplication.CONTEXT, PREFS_NAME) }

    fun getChosenGender(): Int = settingsPrefs.getInt(KEY_CHOSEN_GENDER, DEF_CHOSEN_GENDER)

    fun setChosenGender(chosen: Int) {
        settingsPrefs.putInt(KEY_CHOSEN_GENDER, chosen)
    }

    /**
     * Returns -1 when no language id has been stored.
     */
    fun getCurrentLangId(): Int = settingsPrefs.getInt(KEY_CURRENT_LANG_ID, -1)

    fun setCurrentLangId(langId: Int) {
        settingsPrefs.putInt(KEY_CURRENT_LANG_ID, langId)
    }

    /** The locale (BCP 47 tag) of the chosen language; "" when none was chosen. */
    fun getCurrentLangTag(): String = settingsPrefs.getString(KEY_CURRENT_LANG_TAG, "")

    fun setCurrentLangTag(tag: String) {
        settingsPrefs.putString(KEY_CURRENT_LANG_TAG, tag)
    }

    fun isAgreedPrivacy(): Boolean = settingsPrefs.getBoolean(KEY_IS_AGREED_PRIVACY, DEF_IS_AGREED_PRIVACY)

    fun setAgreedPrivacy(isAgreedPrivacy: Boolean) {
        settingsPrefs.putBoolean(KEY_IS_AGREED_PRIVACY, isAgreedPrivacy)
    }

    /**
     * Reads true until setFirstInstall(false) has been stored.
     */
    fun isFirstInstall(): Boolean = settingsPrefs.getBoolean(KEY_IS_FIRST_INSTALL, DEF_IS_FIRST_INSTALL)

    fun setFirstInstall(isFirstInstall: Boolean) {
        settingsPrefs.putBoolean(KEY_IS_FIRST_INSTALL, isFirstInstall)
    }

}
