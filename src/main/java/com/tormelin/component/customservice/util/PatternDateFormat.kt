package com.tormelin.component.customservice.util

import java.util.Date

/** Formats dates with a pattern in the app's current language; null when the pattern fails. */
class PatternDateFormat(private val pattern: String) {

    fun format(date: Date): String? = try {
        java.text.SimpleDateFormat(pattern, AppUtils.currentLocale()).format(date)
    } catch (e: Exception) {
        null
    }
}
