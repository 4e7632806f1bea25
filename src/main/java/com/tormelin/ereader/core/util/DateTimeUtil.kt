/*
 * Converts between date strings, epoch milliseconds and countdown text, and answers time-zone and
 * same-day questions for the device's default zone. Each method builds its own SimpleDateFormat or
 * Calendar, so no formatter is shared between calls. Parse failures are swallowed and turned into
 * a fallback value (the input string, or 0) instead of being thrown. The countdown methods share
 * one scheme: whole units are taken off largest first, and each field is zero-padded to two
 * digits. The millisecond variants for three and four fields truncate to whole seconds and
 * delegate to the second-based ones.
 */
package com.tormelin.ereader.core.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * 日期时间工具类
 */
object DateTimeUtil {

    /**
     * 标准日期格式，年-月-日
     */
    const val STANDARD_DATE_FORMAT = "yyyy-MM-dd"

    /**
     * 标准日期时间格式，年-月-日 时:分:秒
     */
    const val STANDARD_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * 将时间字符串转换为本地时间字符串，解析失败时返回原字符串
     * @param dateTime 时间字符串
     * @param utc 是否作为UTC时间处理
     * @param pattern 格式化样式，如"yyyy-MM-dd HH:mm:ss"
     * @return 转换后的时间字符串
     */
    fun dateTimeStrToLocalFormat(dateTime: String, utc: Boolean, pattern: String): String {
        // Holds the input until both the parse and the format succeed, so any exception leaves the
        // original string as the result.
        var localTime = dateTime
        try {
            if (utc) {
                val utcFormat = SimpleDateFormat(pattern)
                // The input is read as UTC, while the second formatter keeps the default zone, so
                // the same instant is rewritten in local time; e.g. with pattern "HH:mm", "12:00"
                // becomes "20:00" on a UTC+8 device.
                utcFormat.timeZone = TimeZone.getTimeZone("UTC")
                val milTime = utcFormat.parse(dateTime)
                val localFormat = SimpleDateFormat(pattern)
                localTime = localFormat.format(milTime)
            } else {
                val simpleDateFormat = SimpleDateFormat(pattern)
                // Without the UTC flag the string is only parsed and re-formatted in the same
                // zone, which normalizes it to the pattern; e.g. "9:5" under "HH:mm" comes back as
                // "09:05".
                localTime = simpleDateFormat.format(simpleDateFormat.parse(dateTime))
            }
        } catch (_: Exception) {
        }
        return localTime
    }

    /**
     * 秒转时分秒
     * @param seconds 剩余秒数
     * @param separator 时分秒之间的分隔符，默认为":"
     * @return 剩余时间字符串，例如：17:33:33
     */
    fun getCountdownTimeBySeconds(seconds: Long, separator: String = ":"): String {
        val hourDivider = 3600
        val minuteDivider = 60
        var hour: Long = 0
        var minute: Long = 0
        var second: Long = 0

        var remaining = seconds

        // Worked example: 63213 s gives 17 hours (61200 s), leaving 2013 s, which gives 33 minutes
        // (1980 s), leaving 33 s, so the result is "17:33:33".
        if (remaining >= hourDivider) {
            hour = remaining / hourDivider
            remaining -= hour * hourDivider
        }
        if (remaining >= minuteDivider) {
            minute = remaining / minuteDivider
            remaining -= minute * minuteDivider
        }
        // A negative input fails every one of these checks, so all fields stay 0 and the result is
        // "00:00:00".
        if (remaining >= 0) {
            second = remaining
        }

        val builder = StringBuilder()
        // A leading zero is added only below 10; hours of 100 or more print in full, e.g. 360000 s
        // gives "100:00:00".
        if (hour < 10) {
            builder.append("0")
            builder.append(hour)
            builder.append(separator)
        } else {
            builder.append(hour)
            builder.append(separator)
        }
        if (minute < 10) {
            builder.append("0")
            builder.append(minute)
            builder.append(separator)
        } else {
            builder.append(minute)
            builder.append(separator)
        }
        if (second < 10) {
            builder.append("0")
            builder.append(second)
        } else {
            builder.append(second)
        }
        return builder.toString()
    }

    /**
     * 毫秒转时分秒
     * @param millis 剩余毫秒数
     * @param separator 时分秒之间的分隔符
     * @return 剩余时间字符串，例如：17:33:33
     */
    fun getCountdownTimeByMillis(millis: Long, separator: String = ":"): String {
        // Integer division drops the sub-second part, so 1999 ms shows as "00:00:01".
        return getCountdownTimeBySeconds(millis / 1000, separator)
    }

    /**
     * 秒转时分秒（支持“天”）
     * @param seconds 剩余秒数
     * @param separator 时分秒之间的分隔符，默认为":"
     * @return 剩余时间字符串，例如：01:17:33:33
     */
    fun getCountdownTimeBySecondsWithFour(seconds: Long, separator: String = ":"): String {
        val dayDivider = 86400
        val hourDivider = 3600
        val minuteDivider = 60
        var day: Long = 0
        var hour: Long = 0
        var minute: Long = 0
        var second: Long = 0

        var remaining = seconds

        // Worked example: 149613 s gives 1 day (86400 s), leaving 63213 s, which splits as in the
        // three-field version, so the result is "01:17:33:33".
        if (remaining >= dayDivider) {
            day = remaining / dayDivider
            remaining -= day * dayDivider
        }
        if (remaining >= hourDivider) {
            hour = remaining / hourDivider
            remaining -= hour * hourDivider
        }
        if (remaining >= minuteDivider) {
            minute = remaining / minuteDivider
            remaining -= minute * minuteDivider
        }
        if (remaining >= 0) {
            second = remaining
        }

        val builder = StringBuilder()
        if (day < 10) {
            builder.append("0")
            builder.append(day)
            builder.append(separator)
        } else {
            builder.append(day)
            builder.append(separator)
        }
        if (hour < 10) {
            builder.append("0")
            builder.append(hour)
            builder.append(separator)
        } else {
            builder.append(hour)
            builder.append(separator)
        }
        if (minute < 10) {
            builder.append("0")
            builder.append(minute)
            builder.append(separator)
        } else {
            builder.append(minute)
            builder.append(separator)
        }
        if (second < 10) {
            builder.append("0")
            builder.append(second)
        } else {
            builder.append(second)
        }
        return builder.toString()
    }

    /**
     * 毫秒转时分秒（支持“天”）
     * @param millis 剩余毫秒数
     * @param separator 时分秒之间的分隔符
     * @return 剩余时间字符串，例如：01:17:33:33
     */
    fun getCountdownTimeByMillisWithFour(millis: Long, separator: String = ":"): String {
        return getCountdownTimeBySecondsWithFour(millis / 1000, separator)
    }

    /**
     * 毫秒转分秒
     * @param millis 剩余毫秒数
     * @return 剩余时间字符串，例如：17:33
     */
    fun getCountdownTimeByMillisWithTwo(millis: Long): String {
        val minuteDivider = 60
        var minute: Long = 0
        var second: Long = 0

        // Hours are never split off, so minutes are not capped at 59: 3600000 ms gives "60:00".
        // The separator here is always ":".
        var remaining = millis / 1000

        if (remaining >= minuteDivider) {
            minute = remaining / minuteDivider
            remaining -= minute * minuteDivider
        }
        if (remaining >= 0) {
            second = remaining
        }

        val builder = StringBuilder()
        if (minute < 10) {
            builder.append("0")
            builder.append(minute)
            builder.append(":")
        } else {
            builder.append(minute)
            builder.append(":")
        }
        if (second < 10) {
            builder.append("0")
            builder.append(second)
        } else {
            builder.append(second)
        }
        return builder.toString()
    }

    /**
     * UTC时间戳转字符串
     * @param timeMillis 时间戳（毫秒）
     * @param pattern 格式化样式，如"yyyy-MM-dd HH:mm:ss"
     * @return 转换后的时间字符串
     */
    fun utcTimeMillisFormat(timeMillis: Long, pattern: String): String {
        val date = Date(timeMillis)
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }

    /**
     * UTC时间字符串转时间戳（毫秒）
     * @param utcTimeStr UTC时间字符串"yyyy-MM-dd HH:mm:ss"
     * @return 转换后的时间戳（毫秒），出错的情况下返回0
     */
    fun utcDateTimeStrToUnixTimestamp(utcTimeStr: String): Long {
        // An empty string returns 0 without attempting a parse.
        if (utcTimeStr.isNullOrEmpty()) {
            return 0
        }
        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The fixed pattern is read in UTC, so the result does not depend on the device zone;
            // e.g. a string one second after the epoch gives 1000.
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format.parse(utcTimeStr).time
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * 获取时区偏移量
     */
    fun getUTCOffset(): Int {
        // Adding dstSavings only when the current moment is in daylight time gives the offset in
        // effect now, not the raw one. E.g. UTC+8 with no DST returns 28800, and a UTC-5 zone
        // during a one-hour DST period returns -14400.
        val defaultTimeZone = TimeZone.getDefault()
        // 获取时区原始偏移量(毫秒)
        val rawOffset = defaultTimeZone.rawOffset
        // 获取时区夏令时的纠正量(毫秒)
        val dstOffset = if (defaultTimeZone.inDaylightTime(Date())) defaultTimeZone.dstSavings else 0
        // 计算实际的UTC偏移量(毫秒)
        val totalOffset = rawOffset + dstOffset
        // 将UTC偏移量从毫秒转换为秒
        val offsetInSeconds = totalOffset / 1000
        return offsetInSeconds
    }

    /**
     * 判断两个时间戳是否在同一天
     * @param timeMillis1 第一个时间戳（毫秒）
     * @param timeMillis2 另一个时间戳（毫秒）
     */
    fun isSameDay(timeMillis1: Long, timeMillis2: Long): Boolean {
        try {
            // Calendar.getInstance uses the default zone, so the day boundary is local midnight:
            // 23:30 and 00:30 of the next local day count as different days although only an hour
            // apart.
            val calendar1 = Calendar.getInstance()
            calendar1.time = Date(timeMillis1)
            val calendar2 = Calendar.getInstance()
            calendar2.time = Date(timeMillis2)
            return isSameDay(calendar1, calendar2)
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 判断两个Calendar是否在同一天
     */
    fun isSameDay(calendar1: Calendar, calendar2: Calendar): Boolean {
        try {
            // ERA and YEAR must match as well as DAY_OF_YEAR, because the same day number recurs
            // every year.
            return calendar1[Calendar.ERA] == calendar2[Calendar.ERA] && calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR] && calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR]
        } catch (e: Exception) {
            return false
        }
    }

}
