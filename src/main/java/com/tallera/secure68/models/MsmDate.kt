/*
 * Holds a timestamp as a Date and renders it for display. A String input goes through parseTime to
 * epoch milliseconds, and dayOrDateString picks a relative label for the last six calendar days,
 * otherwise the short date from toString.
 */
package com.tallera.secure68.models

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MsmDate : Date {

    private val dateFormatString = "M/d/yy h:mm a"
    private val timeFormatString = "h:mm a"

    private val dayTimeFormatString = "EEEE, h:mm a"

    constructor(date: Long):super(date)

    constructor(date: String):this(parseTime(date))

    /**
     * Shifting the time forward by n days and asking isToday finds how many days ago it fell. For
     * example, a time three days ago shows the weekday name, while future or older times reach
     * toString.
     */
    fun dayOrDateString() : String {
        return when {
            DateUtils.isToday(time) -> "Today, " + timeString()
            DateUtils.isToday(time + (DateUtils.DAY_IN_MILLIS)) -> "Yesterday, " + timeString()
            DateUtils.isToday(time + (2*DateUtils.DAY_IN_MILLIS)) -> dayTimeString()
            DateUtils.isToday(time + (3*DateUtils.DAY_IN_MILLIS)) -> dayTimeString()
            DateUtils.isToday(time + (4*DateUtils.DAY_IN_MILLIS)) -> dayTimeString()
            DateUtils.isToday(time + (5*DateUtils.DAY_IN_MILLIS)) -> dayTimeString()
            else -> toString()
        }
    }

    override fun toString(): String {
        return SimpleDateFormat(dateFormatString, Locale.getDefault()).format(this)
    }

    private fun timeString(): String {
        return SimpleDateFormat(timeFormatString, Locale.getDefault()).format(this)
    }

    private fun dayTimeString(): String {
        return SimpleDateFormat(dayTimeFormatString, Locale.getDefault()).format(this)
    }


}

/**
 * Trimmed input shorter than eight characters, or with non-digits between the cut points, throws
 * instead of returning.
 */
private fun parseTime(date: String): Long {
    // Drops the 6-character prefix and the 2-character suffix around the milliseconds
    return date.trim().substring(6, date.trim().length - 2).toLong()
}
