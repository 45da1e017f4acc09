/*
 * Re-formats a timestamp filename through the given format. When isJstFormat is set, it first adds
 * nine hours and removes every T character.
 */
package com.dordeza.UVCCameraXacti.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FilenameConverter {
    companion object {
        var prefix = ""
        /**
         * This is shared mutable state, so changing it affects every later call.
         */
        var isJstFormat = false

        fun convertUtcToJst(utcFilename: String, format: SimpleDateFormat): String {
            val calendar = Calendar.getInstance(format.timeZone)
            // SimpleDateFormat.parse throws ParseException on unparseable input.
            val parsedDate: Date = format.parse(utcFilename) ?: return ""
            calendar.time = parsedDate
            val filenameJst = if (isJstFormat) {
                // The hours are added in the format's own time zone, so 23:00 becomes 08:00 on the
                // next day.
                calendar.add(Calendar.HOUR_OF_DAY, 9) // JST is UTC+9
                val result = format.format(calendar.time)
                // Remove the "T" character
                result.replace("T", "")
            } else {
                format.format(calendar.time)
            }
            return filenameJst
        }
    }
}
