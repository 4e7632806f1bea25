/*
 * Keeps language strings in memory, in one concurrent map per locale.
 */
package com.tormelin.component.languageresource.str

import dev.b3nedikt.restring.StringRepository
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Language strings held in memory, per locale.
 */
class CDMemoryStringRepository : StringRepository {

    private val strings = ConcurrentHashMap<Locale, MutableMap<String, CharSequence>>()

    override fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        // Merges into the locale's map: keys given again are overwritten and the others stay.
        this.strings.getOrPut(locale) { ConcurrentHashMap() }.putAll(strings)
    }

    override fun getString(locale: Locale, key: String): CharSequence? = strings[locale]?.get(key)

    fun clear(locale: Locale) {
        strings.remove(locale)
    }
}
