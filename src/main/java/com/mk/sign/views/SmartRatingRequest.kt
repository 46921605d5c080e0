/*
 * Shows a yes/no prompt that asks whether the user enjoys the app and then leads to a rating or
 * feedback request, appearing only once a stored display date has passed. Each constructor runs
 * init, which either calls show to inflate the prompt or, on first run, stores a date three days
 * ahead. onClick walks the Screens state in screen and swaps texts through setTexts. Every branch
 * that ends the prompt calls showSometimeAgain to push the stored date further out, hides the
 * inflated child and resets screen to ENJOY.
 */
package com.mk.sign.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.mk.sign.R
import com.mk.sign.utilities.getCalendar
import com.mk.sign.utilities.getDay
import com.mk.sign.utilities.getDisplayDate
import com.mk.sign.utilities.rateApp
import com.mk.sign.utilities.setDisplayDate
import com.mk.sign.utilities.writeFeedback
import java.util.Calendar
import java.util.Random

class SmartRatingRequest : LinearLayout, View.OnClickListener {
	/**
	 * Inflated prompt layout; stays null until show runs, so setTexts and the hide steps in
	 * onClick do nothing before that.
	 */
	private var view         : LinearLayout? = null
	/**
	 * Current step of the prompt; each button press reads it to pick the next step, and it returns
	 * to ENJOY whenever the prompt is hidden.
	 */
	private var screen: Screens = Screens.ENJOY

	private enum class Screens {
		ENJOY, RATE, FEEDBACK
	}

	@Suppress("MemberVisibilityCanPrivate")
	constructor(context: Context) : super(context) {
		init()
	}

	@Suppress("MemberVisibilityCanPrivate")
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init()
	}

	@Suppress("unused", "unused_parameter")
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		init()
	}

	private fun init() {
		val displayDate = getDisplayDate()

		if (displayDate != null) {
			val now = Calendar.getInstance()
			val calendar = getCalendar(displayDate)

			// Shows only when now is strictly later than the stored date; otherwise no child is
			// added and the layout stays empty.
			if (now.after(calendar)) {
				show()
			}
		} else {
			// First run: schedule the first request a few days ahead
			val calendar = Calendar.getInstance()
			calendar.add(Calendar.DAY_OF_MONTH, 3)
			setDisplayDate(getDay(calendar))
		}
	}

	/**
	 * Reschedules only when a stored date exists and has already passed, so once it has moved the
	 * date into the future a second call leaves it unchanged.
	 */
	private fun showSometimeAgain() {
		val display = getDisplayDate()
		if (display != null) {
			val now = Calendar.getInstance()
			val calendar = getCalendar(display)
			if (now.after(calendar)) {
				val calendar = Calendar.getInstance()
				// nextInt(45) yields 0 to 44, so the next prompt lands 35 to 79 days from now; for
				// example a draw of 10 gives 45 days.
				calendar.add(Calendar.DAY_OF_MONTH, 35 + Random().nextInt(45))
				setDisplayDate(getDay(calendar))
			}
		}
	}

	@Suppress("unused", "FunctionName")
	fun show() {
		val layoutInflater = LayoutInflater.from(context)
		// Inflated with attachToRoot false so that the addView below can supply match-parent width
		// and wrap-content height.
		view = layoutInflater.inflate(R.layout.smart_rating_request, this, false) as LinearLayout
		build(view!!)
		addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
		visibility = View.VISIBLE
	}

	private fun build(view: LinearLayout) {
		val primaryAction = view.findViewById<TextView>(R.id.primaryAction)
		primaryAction.setOnClickListener(this)

		val secondaryAction = view.findViewById<TextView>(R.id.secondaryAction)
		secondaryAction.setOnClickListener(this)

		// The primary action is labelled no and the secondary yes, so onClick treats primaryAction
		// as the negative answer on every screen.
		val question = context.getString(R.string.smart_rating_request_question_enjoy)
		val primaryMessage = context.getString(R.string.no)
		val secondaryMessage = context.getString(R.string.yes)
		setTexts(question, primaryMessage, secondaryMessage)
	}

	private fun setTexts(question: String, primaryMessage: String, secondaryMessage: String) {
		if (view != null) {
			val questionLabel = view?.findViewById<TextView>(R.id.question)

			if (questionLabel != null) {
				questionLabel.text = question
			}
		}

		if (view != null) {
			val primaryLabel = view?.findViewById<TextView>(R.id.primaryAction)

			if (primaryLabel != null) {
				primaryLabel.text =  primaryMessage
			}
		}

		if (view != null) {
			val secondaryLabel = view?.findViewById<TextView>(R.id.secondaryAction)

			if (secondaryLabel != null) {
				secondaryLabel.text =  secondaryMessage
			}
		}
	}

	override fun onClick(v: View?) {
		// Primary (no): ENJOY or RATE lead to the feedback question, and FEEDBACK just reschedules
		// and hides. Secondary (yes): ENJOY leads to the rate question, RATE opens rating and
		// FEEDBACK opens feedback, each before rescheduling and hiding.
		when (v?.id) {
			R.id.primaryAction -> {
				when (screen) {
					Screens.ENJOY -> {
						screen = Screens.FEEDBACK
						val question = context.getString(R.string.smart_rating_request_question_feedback)
						val primaryMessage = context.getString(R.string.no)
						val secondaryMessage = context.getString(R.string.yes)
						setTexts(question, primaryMessage, secondaryMessage)
					}
					Screens.RATE -> {
						screen = Screens.FEEDBACK
						val question = context.getString(R.string.smart_rating_request_question_feedback)
						val primaryMessage = context.getString(R.string.no)
						val secondaryMessage = context.getString(R.string.yes)
						setTexts(question, primaryMessage, secondaryMessage)
					}
					Screens.FEEDBACK -> {
						showSometimeAgain()
						view?.visibility = View.GONE
						screen = Screens.ENJOY
					}
				}
			}

			R.id.secondaryAction -> {
				when (screen) {
					Screens.ENJOY -> {
						screen = Screens.RATE
						val question = context.getString(R.string.smart_rating_request_question_rate)
						val primaryMessage = context.getString(R.string.no)
						val secondaryMessage = context.getString(R.string.yes)
						setTexts(question, primaryMessage, secondaryMessage)
					}
					Screens.RATE -> {
						rateApp()
						showSometimeAgain()
						view?.visibility = View.GONE
						screen = Screens.ENJOY
					}
					Screens.FEEDBACK -> {
						writeFeedback()
						showSometimeAgain()
						view?.visibility = View.GONE
						screen = Screens.ENJOY
					}
				}
			}
		}
	}

	@Suppress("unused")
	companion object {
		private val TAG                    = "SmartRatingRequest"
	}
}
