/*
 * Drives SmartRatingRequest through its stored display date. Each test sets that date with
 * setDisplayDate, builds a fresh view with request(), and reads childCount to tell whether the
 * prompt was inflated. The click tests walk the question text from enjoy to rate or to feedback
 * through the secondary and primary buttons. They then check that the prompt hides itself and that
 * daysAhead() puts the next date well in the future. The date outlives any one view, so each test
 * sets it before building one.
 */
package com.mk.sign

import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.mk.sign.utilities.getCalendar
import com.mk.sign.utilities.getDay
import com.mk.sign.utilities.getDisplayDate
import com.mk.sign.utilities.setDisplayDate
import com.mk.sign.views.SmartRatingRequest
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rating request appears once its date has passed, walks its steps and reschedules. */
class RatingTest : AppTest() {

    /**
     * Formats today shifted by offset days with getDay, so day(-1) is yesterday and day(3) is
     * three days ahead, in the same form getDisplayDate returns.
     */
    private fun day(offset: Int) = getDay(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) })

    /**
     * Whole days from now to the stored date, rounded down by toDays and then plus one: an
     * interval of 39.5 days gives 39, then 40. Throws if no date is stored, because of the !!.
     */
    private fun daysAhead() = TimeUnit.MILLISECONDS.toDays(getCalendar(getDisplayDate()!!).timeInMillis - System.currentTimeMillis()) + 1

    // It sits in the Entries tab, under the app's theme.
    private fun request() = SmartRatingRequest(ContextThemeWrapper(app, R.style.AppTheme))

    /**
     * Reads the text of the TextView with this id inside view; an absent id makes it throw.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun theRequestWaitsForItsDate() {
        setDisplayDate(null)
        // With no date stored, building the view shows nothing but stores a new date, which the
        // next assertion reads.
        assertEquals(0, request().childCount)
        // First run: scheduled three days ahead.
        assertEquals(day(3), getDisplayDate())
        assertEquals(0, request().childCount)
        // A date already past makes the next view inflate its single child, the prompt.
        setDisplayDate(day(-1))
        assertEquals(1, request().childCount)
    }

    @Test
    fun enjoyThenRateOpensTheStoreAndReschedules() {
        setDisplayDate(day(-1))
        val request = request()
        assertEquals(app.getString(R.string.smart_rating_request_question_enjoy), text(request, R.id.question))
        // Secondary on the enjoy question moves to the rate question; secondary there opens the
        // store.
        request.findViewById<View>(R.id.secondaryAction).performClick()
        assertEquals(app.getString(R.string.smart_rating_request_question_rate), text(request, R.id.question))
        request.findViewById<View>(R.id.secondaryAction).performClick()

        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(app.getString(R.string.play_store_link) + app.packageName, store.dataString)
        // Once the store opens, the prompt's child is hidden and the next date is pushed out; the
        // test accepts any day count from 35 to 80.
        assertEquals(View.GONE, request.getChildAt(0).visibility)
        assertTrue(daysAhead() in 35..80)
    }

    @Test
    fun noThenFeedbackAsksForFeedbackAndNoClosesIt() {
        setDisplayDate(day(-1))
        val request = request()
        // Primary on the enjoy question leads to the feedback question, and primary again closes
        // the prompt.
        request.findViewById<View>(R.id.primaryAction).performClick()
        assertEquals(app.getString(R.string.smart_rating_request_question_feedback), text(request, R.id.question))
        request.findViewById<View>(R.id.primaryAction).performClick()
        assertEquals(View.GONE, request.getChildAt(0).visibility)
        assertTrue(daysAhead() in 35..80)
    }
}
