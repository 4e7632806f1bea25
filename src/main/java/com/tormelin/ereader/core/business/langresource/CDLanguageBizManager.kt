package com.tormelin.ereader.core.business.langresource

import android.content.Context
import android.content.res.Configuration
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import java.util.Locale

/**
 * The app's languages: the one built into the app, the ones it supports and the one in use
 * (the language id chosen by the user, else the built-in one).
 */
object CDLanguageBizManager {

    /** English, the language of the app's own texts. */
    private const val BUILT_IN_LANG_ID = 3

    private val langLocales = LinkedHashMap<Int, Locale>()

    private var builtInLangId = BUILT_IN_LANG_ID

    @Volatile
    private var currentLangId = BUILT_IN_LANG_ID

    fun initBuiltInLang(context: Context) {
        langLocales[BUILT_IN_LANG_ID] = Locale.ENGLISH
        builtInLangId = BUILT_IN_LANG_ID
    }

    fun getBuiltInLocale(): Locale = langLocales[builtInLangId] ?: Locale.ENGLISH

    fun getSupportedLocales(): ArrayList<Locale> = ArrayList(langLocales.values)

    /** Reads the language id the user chose; none chosen means the built-in language. */
    fun initCachedCurrentLangId() {
        val langId = SettingsPreferencesHelper.getCurrentLangId()
        val langTag = SettingsPreferencesHelper.getCurrentLangTag()
        if (langId >= 0 && langTag.isNotBlank()) langLocales[langId] = Locale.forLanguageTag(langTag)
        currentLangId = if (langLocales.containsKey(langId)) langId else builtInLangId
    }

    fun getCurrentLangId(): Int = currentLangId

    /** Makes langId, spoken in locale, the language in use, and keeps the choice. */
    fun changeLanguage(langId: Int, locale: Locale) {
        langLocales[langId] = locale
        currentLangId = langId
        SettingsPreferencesHelper.setCurrentLangId(langId)
        SettingsPreferencesHelper.setCurrentLangTag(locale.toLanguageTag())
        CDComponent.getInstance().setLangId(langId)
    }

    /** The context in the locale of the language in use. */
    fun setAppLanguage(context: Context): Context {
        val locale = langLocales[currentLangId] ?: getBuiltInLocale()
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    /** The locale of the language in use (dates and times are written in it). */
    val langIdTargetLocale: Locale get() = langLocales[currentLangId] ?: getBuiltInLocale()

    /** The app language of a book's language id (the last three digits of its book id): the same id. */
    fun getLangIdFromBookLangId(bookLangId: Int): Int = bookLangId

    fun isSupportedLangId(langId: Int): Boolean = langLocales.containsKey(langId)

    /** Makes a supported language the one in use and keeps the choice; false when it is not supported. */
    fun tryChangeLanguageResource(langId: Int): Boolean {
        if (!isSupportedLangId(langId)) return false
        currentLangId = langId
        SettingsPreferencesHelper.setCurrentLangId(langId)
        langLocales[langId]?.let { SettingsPreferencesHelper.setCurrentLangTag(it.toLanguageTag()) }
        return true
    }
}
