package textconvert

import android.icu.text.Transliterator

/**
 * Converts Simplified Chinese text to Traditional Chinese (ICU's Hans-Hant transliteration).
 */
object ChineseConverter {

    private val transliterator by lazy { Transliterator.getInstance("Hans-Hant") }

    fun toTraditional(text: String): String = transliterator.transliterate(text)
}
