package com.tallera.secure70.models

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale

class MsmDate : Date {
    // this variable contains the format of the date string
    private val dateFormatString = "M/d/yy h:mm a"

    // this variable contains the format of the time string
    private val timeFormatString = "h:mm a"

    // this variable contains the format of the day-time string
    private val dayTimeFormatString = "EEEE, h:mm a"

    constructor(date: Long) : super(date)
    /**
     * Expects ISO-8601 instant text; unparsable text throws DateTimeParseException.
     */
    constructor(date: String) : super(Date.from(Instant.parse(date)).time)

    override fun toString(): String {
        // A fresh formatter per call, since SimpleDateFormat is not thread-safe to share.
        return SimpleDateFormat(
            dateFormatString,
            Locale.getDefault()
        ).format(this)
    }

    private fun timeString(): String {
        return SimpleDateFormat(
            timeFormatString,
            Locale.getDefault()
        ).format(this)
    }

    private fun dayTimeString(): String {
        return SimpleDateFormat(
            dayTimeFormatString,
            Locale.getDefault()
        ).format(this)
    }

    // this function returns a user friendly version of the stored date.
    // Today
    // Yesterday
    // DAY
    // DAY
    // DAY
    // DAY
    // M/D/YY h:mm AM
    fun dayOrDateString(): String {
        // Adding k days and testing isToday finds times k days back. For example, a time 3 days
        // ago plus 3 * DAY_IN_MILLIS lands today and gives "Monday, 4:05 PM". Times 6 or more days
        // old, and future times after today, fall through to the full date.
        return when {
            // Today
            DateUtils.isToday(time) -> "Today, " + timeString()
            // Yesterday
            DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS) -> "Yesterday, " + timeString()
            // Day
            DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS * 2) -> dayTimeString()
            // Day
            DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS * 3) -> dayTimeString()
            // Day
            DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS * 4) -> dayTimeString()
            // Day
            DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS * 5) -> dayTimeString()
            // M/D/YY h:mm AM
            else -> toString()
        }
    }
}
