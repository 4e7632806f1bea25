/*
 * Compares the date's calendar day with today's in the default time zone. Any other day, including
 * a future one, uses fullPattern.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader3.en.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Dates of today and yesterday as "Today"/"Yesterday" in [recentPattern] ("##" stands for the word,
 * e.g. "## HH:mm" gives "Today 09:30"); older dates in [fullPattern].
 */
class PrettyDateFormat(private val recentPattern: String, private val fullPattern: String) {

    fun format(date: Date): String {
        val day = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        val word = when {
            sameDay(day, today) -> CDApplication.RESOURCE_CONTEXT.getString(R.string.today)
            // Shifts today back one day in place. add() rolls over the year, so on 1 January this
            // becomes 31 December of the year before.
            sameDay(day, today.apply { add(Calendar.DAY_OF_YEAR, -1) }) -> CDApplication.RESOURCE_CONTEXT.getString(R.string.yesterday)
            else -> return SimpleDateFormat(fullPattern).format(date)
        }
        // Quoting the word makes SimpleDateFormat print it literally. Unquoted, letters such as
        // the y in Today would be read as pattern letters.
        return SimpleDateFormat(recentPattern.replace("##", "'$word'")).format(date)
    }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
