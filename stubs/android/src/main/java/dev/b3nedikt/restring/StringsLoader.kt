// Stand-in for Restring: supplies the strings that Restring loads into its repository at init.
package dev.b3nedikt.restring

import java.util.Locale

interface StringsLoader {
    fun getLocales(): List<Locale>

    fun getStrings(locale: Locale): Map<String, CharSequence>
}
