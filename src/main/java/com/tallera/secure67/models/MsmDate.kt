/*
 * Wraps a millisecond timestamp as a Date, built either from the raw count or from a string whose
 * digits sit between a fixed prefix and suffix. It renders itself relative to the current day:
 * Today or Yesterday, a weekday for two to five days back, else the short date from toString.
 */
package com.tallera.secure67.models

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MsmDate : Date {

    private val dateFormatString = "M/d/yy h:mm a"
    private val timeFormatString = "h:mm a"
    private val dayTimeFormatString = "EEEE, h:mm a"

    constructor(date: Long) : super(date)

    /**
     * parseTime runs before the Date exists, so a trimmed string under eight characters, or with
     * non-digits in the middle, throws instead of constructing.
     */
    constructor(date: String) : super(parseTime(date))

    override fun toString(): String {
        val format = SimpleDateFormat(dateFormatString, Locale.getDefault())
        return format.format(this)
    }

    private fun timeString(): String {
        val format = SimpleDateFormat(timeFormatString, Locale.getDefault())
        return format.format(this)
    }

    private fun dayTimeString(): String {
        val format = SimpleDateFormat(dayTimeFormatString, Locale.getDefault())
        return format.format(this)
    }

    /**
     * Each branch shifts this time forward by whole days and checks whether it lands today, so a
     * time from three days ago matches the third-day branch. Later-than-today or older times reach
     * toString.
     */
    fun dayOrDateString(): String =
        if (DateUtils.isToday(this.time)) {
            "Today, ${timeString()}"
        }
        else if (DateUtils.isToday(this.time + DateUtils.DAY_IN_MILLIS)) {
            "Yesterday, ${timeString()}"
        }
        else if (DateUtils.isToday(this.time + DateUtils.DAY_IN_MILLIS * 2)) {
            "${dayTimeString()}"
        }
        else if (DateUtils.isToday(this.time + DateUtils.DAY_IN_MILLIS * 3)) {
            "${dayTimeString()}"
        }
        else if (DateUtils.isToday(this.time + DateUtils.DAY_IN_MILLIS * 4)) {
            "${dayTimeString()}"
        }
        else if (DateUtils.isToday(this.time + DateUtils.DAY_IN_MILLIS * 5)) {
            "${dayTimeString()}"
        }
        else {
            toString()
        }

    companion object {
        // Drops a six-character prefix and a two-character suffix around the millisecond value
        private fun parseTime(date: String): Long {
            val max = date.length - 1
            var start = 0
            var end = max
            var startedTrim = false
            // Skips characters with code 32 or below, first moving start past leading ones, then
            // moving end back past trailing ones until a non-blank is found.
            while (start <= end) {
                val idx = if (!startedTrim) start else end
                val idxIsWhiteSpace = date[idx].code <= 32
                if (!startedTrim) {
                    if (idxIsWhiteSpace) start++
                    else startedTrim = true
                } else if (idxIsWhiteSpace) {
                    end--
                } else break
            }

            val trimmed = date.substring(start, end + 1)
            // For a trimmed string of 20 characters this parses indices 6 through 17.
            return trimmed.substring(6, trimmed.length - 2).toLong()
        }
    }
}
