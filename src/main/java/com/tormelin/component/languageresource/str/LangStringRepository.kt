/*
 * Keeps language strings in one preferences file per locale, writing through the memory cache and
 * reading from the cache first.
 */
package com.tormelin.component.languageresource.str

import android.content.Context
import dev.b3nedikt.restring.StringRepository
import java.util.Locale

/**
 * Language strings kept on the device (one preferences file per locale) and read through the
 * memory cache.
 */
class LangStringRepository(
    private val context: Context,
    private val cache: CDMemoryStringRepository,
) : StringRepository {

    private fun prefs(locale: Locale) =
        context.getSharedPreferences("cd_lang_strings_" + locale.toLanguageTag(), Context.MODE_PRIVATE)

    override fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        cache.setStrings(locale, strings)
        // apply() writes the file in the background, but the cache already holds the new strings,
        // so reads see them at once.
        prefs(locale).edit().apply { strings.forEach { (key, value) -> putString(key, value.toString()) } }.apply()
    }

    override fun getString(locale: Locale, key: String): CharSequence? =
        cache.getString(locale, key) ?: prefs(locale).getString(key, null)?.also {
            cache.setStrings(locale, mapOf(key to it))
        }

    fun clear(locale: Locale) {
        cache.clear(locale)
        prefs(locale).edit().clear().apply()
    }
}
