/*
 * Converts between Calendar values and the compact date strings ddMMyyyy and ddMMyyyyHHmmss,
 * parses and formats clock times, and compares calendars by calendar day. Each function builds a
 * fresh SimpleDateFormat in the device's default locale and time zone. A string written with one
 * pattern must therefore be read back by a function that uses the same pattern.
 */
package com.mk.sign.utilities

import android.annotation.SuppressLint

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

private const val TAG = "Time"

@SuppressLint("SimpleDateFormat")
fun getToday(): String
{
    val simpleDateFormat = SimpleDateFormat("ddMMyyyy")
    return simpleDateFormat.format(Date())
}

@SuppressLint("SimpleDateFormat")
fun getDay(calendar: Calendar): String
{
    val simpleDateFormat = SimpleDateFormat("ddMMyyyy")
    return simpleDateFormat.format(calendar.time)
}

@SuppressLint("SimpleDateFormat")
fun getTodayFull(): String
{
    val simpleDateFormat = SimpleDateFormat("ddMMyyyyHHmmss")
    return simpleDateFormat.format(Date())
}

@SuppressLint("SimpleDateFormat")
fun getDayFull(date: Calendar): String
{
    val simpleDateFormat = SimpleDateFormat("ddMMyyyyHHmmss")
    return simpleDateFormat.format(Date(date.timeInMillis))
}

fun getDayFormatted(calendar: Calendar): String
{
    return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(
        calendar.timeInMillis
    )
}

fun getDayFullDate(date: String): Calendar
{
    val simpleDateFormat = SimpleDateFormat("ddMMyyyyHHmmss")
    val cal = Calendar.getInstance()
    // parse throws ParseException when the text does not match the pattern. The parsed instant
    // replaces the calendar's whole time.
    cal.time = simpleDateFormat.parse(date)
    return cal
}

fun getCalendar(dateString: String): Calendar
{
    val simpleDateFormat = SimpleDateFormat("ddMMyyyy")
    val cal = Calendar.getInstance()
    cal.time = simpleDateFormat.parse(dateString)
    return cal
}

fun getCalendarFull(date: String): Calendar
{
    val simpleDateFormat = SimpleDateFormat("ddMMyyyyHHmmss")
    val cal = Calendar.getInstance()
    cal.time = simpleDateFormat.parse(date)
    return cal
}

fun getTime(time: String): Calendar
{
    val simpleDateFormatTime = SimpleDateFormat("HH:mm")
    val parsedTime = simpleDateFormatTime.parse(time)
    val calendar = Calendar.getInstance()
    // Only hour and minute are copied onto the current moment, so the returned calendar keeps
    // today's date and the current seconds and milliseconds.
    calendar.set(Calendar.HOUR_OF_DAY, parsedTime.hours)
    calendar.set(Calendar.MINUTE, parsedTime.minutes)
    return calendar
}

fun getCurrentTime(): String
{
    val cal = Calendar.getInstance()
    return getTime(cal)
}

fun getTime(calendar: Calendar): String
{
    val simpleDateFormatTime = SimpleDateFormat("HH:mm")
    return simpleDateFormatTime.format(calendar.time)
}

fun getTime(hours: Int, minutes: Int): String
{
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, hours)
    calendar.set(Calendar.MINUTE, minutes)
    val simpleDateFormatTime = SimpleDateFormat("HH:mm")
    return simpleDateFormatTime.format(calendar.time)
}

fun getTimeHMS(seconds: Long): String
{
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    // Adds the count to midnight and formats the clock, so 3725 gives 01:02:05. Counts of a day or
    // more wrap around, so 86400 gives 00:00:00.
    calendar.add(Calendar.SECOND, seconds.toInt())
    val simpleDateFormatTime = SimpleDateFormat("HH:mm:ss")
    return simpleDateFormatTime.format(calendar.time)
}

fun getTimeMS(seconds: Long): String
{
    val minutes = seconds.toInt() / 60
    val remainingSeconds = seconds.toInt() % 60
    // Minutes appear only when nonzero, and seconds are zero-padded only then: 65 gives 1:05, 600
    // gives 10:00 and 5 gives 5.
    return "${if (minutes > 0) "$minutes:" else ""}${if (remainingSeconds < 10 && minutes != 0) "0" else ""}$remainingSeconds"
}

fun getDaysInMonth(date: Calendar): Int
{
    val calendar = GregorianCalendar()
    // Built from the year and month only, with day 1, so February of a leap year gives 29.
    calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1)
    return calendar.getActualMaximum(Calendar.DATE)
}

fun getMaxMonthDate(date: Calendar): Calendar
{
    val calendar = GregorianCalendar()
    calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1)
    // The time of day stays the current time, since only the date fields are set.
    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))
    return calendar
}

fun beforeDate(date1: Calendar, date2: Calendar): Boolean
{
    // True only when date2 falls on a later calendar day than date1. Time of day is ignored, so
    // the same day returns false.
    return ((date2.get(Calendar.YEAR) > date1.get(Calendar.YEAR)) || (date2.get(Calendar.YEAR) == date1.get(
        Calendar.YEAR
    ) && date2.get(Calendar.MONTH) > date1.get(Calendar.MONTH)) || (date2.get(Calendar.YEAR) == date1.get(
        Calendar.YEAR
    ) && date2.get(Calendar.MONTH) == date1.get(Calendar.MONTH) && date2.get(Calendar.DATE) > date1.get(
        Calendar.DATE
    )))
}

fun isSameDate(date1: Calendar, date2: Calendar): Boolean
{
    return date1.get(Calendar.DATE) == date2.get(Calendar.DATE) && date1.get(Calendar.MONTH) == date2.get(
        Calendar.MONTH
    ) && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
}

fun getDayMonthString(calendar: Calendar): String
{
    // Calendar.MONTH counts from 0, hence the plus one. The day is unpadded and the month padded,
    // so the fifth day of March gives 5.03.
    return "${calendar.get(Calendar.DATE)}.${if (calendar.get(Calendar.MONTH) + 1 < 10) "0" + (calendar.get(
        Calendar.MONTH
    ) + 1) else calendar.get(Calendar.MONTH) + 1}"
}
