/*
 * Reports whether the text holds any digit character, including non-ASCII digits; null or empty
 * text gives false.
 */
package com.tormelin.ereader.core.util

object StringUtil {

    fun containsNumber(text: String?): Boolean = text?.any { it.isDigit() } == true
}
