// Stand-in for Restring: where Restring keeps the strings it shows in place of the app's string resources.
package dev.b3nedikt.restring

import java.util.Locale

interface StringRepository {
    /** Adds or replaces strings of a locale, keyed by resource entry name. */
    fun setStrings(locale: Locale, strings: Map<String, CharSequence>)

    /** The string of a locale under a resource entry name, or null to keep the resource's own. */
    fun getString(locale: Locale, key: String): CharSequence?
}
