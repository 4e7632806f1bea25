package com.tormelin.component.languageresource.str

import com.tormelin.component.languageresource.CDLanguageResourceManager
import dev.b3nedikt.restring.StringsLoader
import org.json.JSONObject
import java.io.File
import java.util.Locale

/**
 * Loads the strings of each supported language from its language resource file
 * (files/langResource/<language tag>.json: resource entry name to text), where there is one.
 */
object LangResourceStringLoader : StringsLoader {

    override fun getLocales(): List<Locale> = CDLanguageResourceManager.supportedLocales

    override fun getStrings(locale: Locale): Map<String, CharSequence> {
        val dir = CDLanguageResourceManager.langResourceDir ?: return emptyMap()
        val file = File(dir, locale.toLanguageTag() + ".json")
        if (!file.isFile) return emptyMap()
        return try {
            val json = JSONObject(file.readText())
            json.keys().asSequence().associateWith { json.getString(it) as CharSequence }
        } catch (e: Exception) {
            emptyMap()
        }
    }
}
