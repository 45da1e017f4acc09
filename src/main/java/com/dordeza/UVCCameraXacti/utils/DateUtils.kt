/*
 * Formats and parses dates for labels, timers and filenames. Parsing and formatLabel use the Japan
 * locale, and parsing also uses Tokyo time. formatString and formatDateTime use the default
 * locale, and all three formatters use the default zone. utcTimestamp joins the filename prefix
 * with a UTC or JST stamp from FilenameConverter.
 */
package com.dordeza.UVCCameraXacti.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Provides various helper functions for date and time formatting.
 */
object DateUtils {
    /**
     * Provides a reusable helper function for parsing date and time
     * strings in the Asia/Tokyo time zone. Returns null if parsing fails.
     *
     * @param dateStr The string representation of the datetime value.
     * @param format The corresponding string format of the datetime content.
     */
    fun stringToDate(dateStr: String, format: String): Date? {
        // A new formatter is built per call, so no formatter state is shared between callers.
        val inputFormat = SimpleDateFormat(format, Locale.JAPAN).apply {
            timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        }
        return try {
            inputFormat.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns a label representation of the date, formatted to the
     * string representation yyyy/MM/dd.
     *
     * @param date The object to be represented.
     */
    fun formatLabel(date: Date): String {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
        return dateFormat.format(date)
    }

    /**
     * Returns a string representation of the date and time, formatted to
     * yyyy/MM/dd HH:mm:ss.
     *
     * @param date The object to be represented.
     */
    fun formatString(date: Date): String {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        return dateFormat.format(date)
    }

    /**
     * Returns a string representation of the date and time, formated to
     * the pattern of MM/dd HH:mm.
     *
     * @param date The object to be represented.
     */
    fun formatDateTime(date: Date): String {
        val dateFormat = SimpleDateFormat("MM/dd HH:mm")
        return dateFormat.format(date)
    }

    /**
     * Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not
     * capped at 59, so 3725000 ms shows "62:05".
     */
    fun timeAsReadable(duration: Long): String {
        return String.format("%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(duration),
            (TimeUnit.MILLISECONDS.toSeconds(duration) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))
        )
    }

    /**
     * Recomputed from the current time on every read.
     */
    val utcTimestamp: String
        /**
         * Returns the current timestamp in UTC (converted to JST if configured),
         * preceded by the filename prefix.
         */
        get() {
            val date = Date()
            var prefix = FilenameConverter.prefix
            // A prefix containing a double quote is dropped entirely.
            if (prefix.contains("\"")) prefix = ""
            // With no prefix the stamp has 14 digits with a four-digit year. With a prefix the
            // year shrinks to two digits, giving 12.
            val sdf = SimpleDateFormat(if (prefix.isEmpty()) "yyyyMMddHHmmss" else "yyMMddHHmmss", Locale.JAPAN)
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"))

            var formatted = sdf.format(date)

            // The UTC stamp and its formatter are handed over together, so the conversion works on
            // exactly this pattern.
            if (FilenameConverter.isJstFormat) {
                formatted = FilenameConverter.convertUtcToJst(formatted, sdf)
            }
            return prefix + formatted
        }
}
