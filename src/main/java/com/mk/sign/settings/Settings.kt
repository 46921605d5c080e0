/*
 * Builds the settings screen for widgets, the permanent notification, theme, shortcut shape, app
 * icon visibility, settings sync and the signed-in account. onCreate reads each stored preference
 * through the utilities getters and shows it as a switch state, a shape or theme name, a number or
 * a tinted swatch, then onEvents wires the click handlers. Changes arrive three ways: list and
 * number dialogs in onEvents, switch toggles in onCheckedChanged, and color picks in
 * onColorSelection. Each path stores the value with the matching setter, refreshes its row, pushes
 * the change to widgets or the notification, and usually calls
 * CloudSettingsHelper.updateCloudSettings. The presenter handles the account and answers through
 * onAnonymous and onSignOut.
 */
package com.mk.sign.settings

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.ColorChooserDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mk.sign.R
import com.mk.sign.authentication.Authentication
import com.mk.sign.bases.SignActivity
import com.mk.sign.bases.Soil
import com.mk.sign.data.Firebase
import com.mk.sign.developer.Developer
import com.mk.sign.settings.helpers.CloudSettingsHelper
import com.mk.sign.sign.Sign
import com.mk.sign.utilities.Dialogs
import com.mk.sign.utilities.isAppIconVisible
import com.mk.sign.utilities.setAppIconVisible
import com.mk.sign.utilities.isPermanentNotification
import com.mk.sign.utilities.setPermanentNotification
import com.mk.sign.utilities.isPermanentNotificationHideText
import com.mk.sign.utilities.setPermanentNotificationHideText
import com.mk.sign.utilities.isSynchronizeSettings
import com.mk.sign.utilities.setSynchronizeSettings
import com.mk.sign.utilities.isWidgetHideCovers
import com.mk.sign.utilities.setWidgetHideCovers
import com.mk.sign.utilities.isWidgetHideSecondaryText
import com.mk.sign.utilities.setWidgetHideSecondaryText
import com.mk.sign.utilities.getAppTheme
import com.mk.sign.utilities.setAppTheme
import com.mk.sign.utilities.getPermanentNotificationAmount
import com.mk.sign.utilities.setPermanentNotificationAmount
import com.mk.sign.utilities.getPermanentNotificationBackgroundColor
import com.mk.sign.utilities.setPermanentNotificationBackgroundColor
import com.mk.sign.utilities.getPermanentNotificationCoverShape
import com.mk.sign.utilities.setPermanentNotificationCoverShape
import com.mk.sign.utilities.getPermanentNotificationTextColor
import com.mk.sign.utilities.setPermanentNotificationTextColor
import com.mk.sign.utilities.getStaticShortcutShape
import com.mk.sign.utilities.setStaticShortcutShape
import com.mk.sign.utilities.getWidgetBackgroundColor
import com.mk.sign.utilities.setWidgetBackgroundColor
import com.mk.sign.utilities.getWidgetCoverShape
import com.mk.sign.utilities.setWidgetCoverShape
import com.mk.sign.utilities.getWidgetInnerBackgroundColor
import com.mk.sign.utilities.setWidgetInnerBackgroundColor
import com.mk.sign.utilities.getWidgetPrimaryTextColor
import com.mk.sign.utilities.setWidgetPrimaryTextColor
import com.mk.sign.utilities.getWidgetSecondaryTextColor
import com.mk.sign.utilities.setWidgetSecondaryTextColor
import com.mk.sign.utilities.resetPermanentNotificationColors
import com.mk.sign.utilities.resetWidgetColors
import com.mk.sign.utilities.rateApp
import com.mk.sign.utilities.showAppIcon
import com.mk.sign.utilities.updatePermanentNotification
import com.mk.sign.utilities.updateWidgets
import com.mk.sign.utilities.writeFeedback
import com.mk.sign.utilities.setMode

/**
 * Acts as the presenter's view, as the receiver of ColorChooserDialog results and as the single
 * checked-change listener for every switch. Because of that last role, onCheckedChanged has to
 * tell switches apart by their id.
 */
class Settings : SignActivity(), SettingsView.View, ColorChooserDialog.ColorCallback, CompoundButton.OnCheckedChangeListener {

    companion object {
        private val TAG = "Settings"

        /**
         * Each tag is attached to the color dialog it opens, and onColorSelection matches
         * dialog.tag() against it to decide which setting the picked color belongs to. The tag is
         * the only link between a dialog and its setting, so two dialogs must never share one.
         */
        private val TAG_COLOR_SELECTION_WIDGETS_PRIMARY_TEXT = "tag_color_selection_widgets_primary_text"
        private val TAG_COLOR_SELECTION_WIDGETS_SECONDARY_TEXT = "tag_color_selection_widgets_secondary_text"
        private val TAG_COLOR_SELECTION_WIDGETS_BACKGROUND_COLOR = "tag_color_selection_widgets_background"
        private val TAG_COLOR_SELECTION_WIDGETS_INNER_BACKGROUND_COLOR = "tag_color_selection_widgets_inner_background"

        private val TAG_COLOR_SELECTION_PERMANENT_NOTIFICATION_BACKGROUND_COLOR = "tag_color_selection_notification_background"
        private val TAG_COLOR_SELECTION_PERMANENT_NOTIFICATION_TEXT_COLOR = "tag_color_selection_permanent_notification_text"
    }

    /**
     * Built in a property initializer, with this activity passed twice, so it exists before
     * onCreate. onCreate calls init and then attachView, and onDestroy detaches it.
     */
    private var presenter = SettingsPresenter(this, this)

    /**
     * Every color is resolved through grab() while the activity is still being constructed.
     * Property initializers run before onCreate, when this activity has no attached context yet,
     * so grab() asks Soil.ctx for colors instead of using the activity itself.
     */
    private val colorsTopLevel = intArrayOf(
            grab(R.color.md_grey_500), grab(R.color.md_blue_grey_500), grab(R.color.md_brown_500), grab(R.color.md_red_500),
            grab(R.color.md_pink_500), grab(R.color.md_purple_500), grab(R.color.md_deep_purple_500), grab(R.color.md_indigo_500),
            grab(R.color.md_blue_500), grab(R.color.md_light_blue_500), grab(R.color.md_cyan_500), grab(R.color.md_teal_500),
            grab(R.color.md_green_500), grab(R.color.md_light_green_500), grab(R.color.md_amber_500), grab(R.color.md_orange_500), grab(R.color.md_deep_orange_500))

    /**
     * Holds rows of shades for each color family. It is handed to customColors together with
     * colorsTopLevel as the second-level palette of every color dialog on this screen.
     */
    private val colorsSubLevel = arrayOf(
            intArrayOf(grab(R.color.md_grey_400), grab(R.color.md_grey_0), grab(R.color.md_grey_50), grab(R.color.md_grey_100), grab(R.color.md_grey_200),
                    grab(R.color.md_grey_300), grab(R.color.md_grey_400), grab(R.color.md_grey_500), grab(R.color.md_grey_600), grab(R.color.md_grey_700),
                    grab(R.color.md_grey_800), grab(R.color.md_grey_850), grab(R.color.md_grey_900), grab(R.color.md_black_1000)),
            intArrayOf(grab(R.color.md_blue_grey_400), grab(R.color.md_blue_grey_50), grab(R.color.md_blue_grey_100), grab(R.color.md_blue_grey_200),
                    grab(R.color.md_blue_grey_300), grab(R.color.md_blue_grey_400), grab(R.color.md_blue_grey_500), grab(R.color.md_blue_grey_600),
                    grab(R.color.md_blue_grey_700), grab(R.color.md_blue_grey_800), grab(R.color.md_blue_grey_900)),
            intArrayOf(grab(R.color.md_brown_400), grab(R.color.md_brown_50), grab(R.color.md_brown_100), grab(R.color.md_brown_200),
                    grab(R.color.md_brown_300), grab(R.color.md_brown_400), grab(R.color.md_brown_500), grab(R.color.md_brown_600),
                    grab(R.color.md_brown_700), grab(R.color.md_brown_800), grab(R.color.md_brown_900)),
            intArrayOf(grab(R.color.md_red_400), grab(R.color.md_red_50), grab(R.color.md_red_100), grab(R.color.md_red_200),
                    grab(R.color.md_red_300), grab(R.color.md_red_400), grab(R.color.md_red_500), grab(R.color.md_red_600),
                    grab(R.color.md_red_700), grab(R.color.md_red_800), grab(R.color.md_red_900), grab(R.color.md_red_A100),
                    grab(R.color.md_red_A200), grab(R.color.md_red_A400), grab(R.color.md_red_A700)),
            intArrayOf(grab(R.color.md_pink_400), grab(R.color.md_pink_50), grab(R.color.md_pink_100), grab(R.color.md_pink_200),
                    grab(R.color.md_pink_300), grab(R.color.md_pink_400), grab(R.color.md_pink_500), grab(R.color.md_pink_600),
                    grab(R.color.md_pink_700), grab(R.color.md_pink_800), grab(R.color.md_pink_900), grab(R.color.md_pink_A100),
                    grab(R.color.md_pink_A200), grab(R.color.md_pink_A400), grab(R.color.md_pink_A700)),
            intArrayOf(grab(R.color.md_purple_400), grab(R.color.md_purple_50), grab(R.color.md_purple_100), grab(R.color.md_purple_200),
                    grab(R.color.md_purple_300), grab(R.color.md_purple_400), grab(R.color.md_purple_500), grab(R.color.md_purple_600),
                    grab(R.color.md_purple_700), grab(R.color.md_purple_800), grab(R.color.md_purple_900), grab(R.color.md_purple_A100),
                    grab(R.color.md_purple_A200), grab(R.color.md_purple_A400), grab(R.color.md_purple_A700)),
            intArrayOf(grab(R.color.md_deep_purple_400), grab(R.color.md_deep_purple_50), grab(R.color.md_deep_purple_100), grab(R.color.md_deep_purple_200),
                    grab(R.color.md_deep_purple_300), grab(R.color.md_deep_purple_400), grab(R.color.md_deep_purple_500), grab(R.color.md_deep_purple_600),
                    grab(R.color.md_deep_purple_700), grab(R.color.md_deep_purple_800), grab(R.color.md_deep_purple_900), grab(R.color.md_deep_purple_A100),
                    grab(R.color.md_deep_purple_A200), grab(R.color.md_deep_purple_A400), grab(R.color.md_deep_purple_A700)),
            intArrayOf(grab(R.color.md_indigo_400), grab(R.color.md_indigo_50), grab(R.color.md_indigo_100), grab(R.color.md_indigo_200),
                    grab(R.color.md_indigo_300), grab(R.color.md_indigo_400), grab(R.color.md_indigo_500), grab(R.color.md_indigo_600),
                    grab(R.color.md_indigo_700), grab(R.color.md_indigo_800), grab(R.color.md_indigo_900), grab(R.color.md_indigo_A100),
                    grab(R.color.md_indigo_A200), grab(R.color.md_indigo_A400), grab(R.color.md_indigo_A700)),
            intArrayOf(grab(R.color.md_blue_400), grab(R.color.md_blue_50), grab(R.color.md_blue_100), grab(R.color.md_blue_200),
                    grab(R.color.md_blue_300), grab(R.color.md_blue_400), grab(R.color.md_blue_500), grab(R.color.md_blue_600),
                    grab(R.color.md_blue_700), grab(R.color.md_blue_800), grab(R.color.md_blue_900), grab(R.color.md_blue_A100),
                    grab(R.color.md_blue_A200), grab(R.color.md_blue_A400), grab(R.color.md_blue_A700)),
            intArrayOf(grab(R.color.md_light_blue_400), grab(R.color.md_light_blue_50), grab(R.color.md_light_blue_100), grab(R.color.md_light_blue_200),
                    grab(R.color.md_light_blue_300), grab(R.color.md_light_blue_400), grab(R.color.md_light_blue_500), grab(R.color.md_light_blue_600),
                    grab(R.color.md_light_blue_700), grab(R.color.md_light_blue_800), grab(R.color.md_light_blue_900), grab(R.color.md_light_blue_A100),
                    grab(R.color.md_light_blue_A200), grab(R.color.md_light_blue_A400), grab(R.color.md_light_blue_A700)),
            intArrayOf(grab(R.color.md_cyan_400), grab(R.color.md_cyan_50), grab(R.color.md_cyan_100), grab(R.color.md_cyan_200),
                    grab(R.color.md_cyan_300), grab(R.color.md_cyan_400), grab(R.color.md_cyan_500), grab(R.color.md_cyan_600),
                    grab(R.color.md_cyan_700), grab(R.color.md_cyan_800), grab(R.color.md_cyan_900), grab(R.color.md_cyan_A100),
                    grab(R.color.md_cyan_A200), grab(R.color.md_cyan_A400), grab(R.color.md_cyan_A700)),
            intArrayOf(grab(R.color.md_teal_400), grab(R.color.md_teal_50), grab(R.color.md_teal_100), grab(R.color.md_teal_200),
                    grab(R.color.md_teal_300), grab(R.color.md_teal_400), grab(R.color.md_teal_500), grab(R.color.md_teal_600),
                    grab(R.color.md_teal_700), grab(R.color.md_teal_800), grab(R.color.md_teal_900), grab(R.color.md_teal_A100),
                    grab(R.color.md_teal_A200), grab(R.color.md_teal_A400), grab(R.color.md_teal_A700)),
            intArrayOf(grab(R.color.md_green_400), grab(R.color.md_green_50), grab(R.color.md_green_100), grab(R.color.md_green_200),
                    grab(R.color.md_green_300), grab(R.color.md_green_400), grab(R.color.md_green_500), grab(R.color.md_green_600),
                    grab(R.color.md_green_700), grab(R.color.md_green_800), grab(R.color.md_green_900), grab(R.color.md_green_A100),
                    grab(R.color.md_green_A200), grab(R.color.md_green_A400), grab(R.color.md_green_A700)),
            intArrayOf(grab(R.color.md_light_green_400), grab(R.color.md_light_green_50), grab(R.color.md_light_green_100), grab(R.color.md_light_green_200),
                    grab(R.color.md_light_green_300), grab(R.color.md_light_green_400), grab(R.color.md_light_green_500), grab(R.color.md_light_green_600),
                    grab(R.color.md_light_green_700), grab(R.color.md_light_green_800), grab(R.color.md_light_green_900), grab(R.color.md_light_green_A100),
                    grab(R.color.md_light_green_A200), grab(R.color.md_light_green_A400), grab(R.color.md_light_green_A700)),
            intArrayOf(grab(R.color.md_lime_400), grab(R.color.md_lime_50), grab(R.color.md_lime_100), grab(R.color.md_lime_200),
                    grab(R.color.md_lime_300), grab(R.color.md_lime_400), grab(R.color.md_lime_500), grab(R.color.md_lime_600),
                    grab(R.color.md_lime_700), grab(R.color.md_lime_800), grab(R.color.md_lime_900), grab(R.color.md_lime_A100),
                    grab(R.color.md_lime_A200), grab(R.color.md_lime_A400), grab(R.color.md_lime_A700)),
            intArrayOf(grab(R.color.md_yellow_400), grab(R.color.md_yellow_50), grab(R.color.md_yellow_100), grab(R.color.md_yellow_200),
                    grab(R.color.md_yellow_300), grab(R.color.md_yellow_400), grab(R.color.md_yellow_500), grab(R.color.md_yellow_600),
                    grab(R.color.md_yellow_700), grab(R.color.md_yellow_800), grab(R.color.md_yellow_900), grab(R.color.md_yellow_A100),
                    grab(R.color.md_yellow_A200), grab(R.color.md_yellow_A400), grab(R.color.md_yellow_A700)),
            intArrayOf(grab(R.color.md_amber_400), grab(R.color.md_amber_50), grab(R.color.md_amber_100), grab(R.color.md_amber_200),
                    grab(R.color.md_amber_300), grab(R.color.md_amber_400), grab(R.color.md_amber_500), grab(R.color.md_amber_600),
                    grab(R.color.md_amber_700), grab(R.color.md_amber_800), grab(R.color.md_amber_900), grab(R.color.md_amber_A100),
                    grab(R.color.md_amber_A200), grab(R.color.md_amber_A400), grab(R.color.md_amber_A700)),
            intArrayOf(grab(R.color.md_orange_400), grab(R.color.md_orange_50), grab(R.color.md_orange_100), grab(R.color.md_orange_200),
                    grab(R.color.md_orange_300), grab(R.color.md_orange_400), grab(R.color.md_orange_500), grab(R.color.md_orange_600),
                    grab(R.color.md_orange_700), grab(R.color.md_orange_800), grab(R.color.md_orange_900), grab(R.color.md_orange_A100),
                    grab(R.color.md_orange_A200), grab(R.color.md_orange_A400), grab(R.color.md_orange_A700)),
            intArrayOf(grab(R.color.md_deep_orange_400), grab(R.color.md_deep_orange_50), grab(R.color.md_deep_orange_100), grab(R.color.md_deep_orange_200),
                    grab(R.color.md_deep_orange_300), grab(R.color.md_deep_orange_400), grab(R.color.md_deep_orange_500), grab(R.color.md_deep_orange_600),
                    grab(R.color.md_deep_orange_700), grab(R.color.md_deep_orange_800), grab(R.color.md_deep_orange_900), grab(R.color.md_deep_orange_A100),
                    grab(R.color.md_deep_orange_A200), grab(R.color.md_deep_orange_A400), grab(R.color.md_deep_orange_A700)))

    /**
     * Restores each row from stored preferences before any listener is attached, then attaches the
     * click handlers last in onEvents.
     */
    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)

        // The layout has to be inflated first, because every findViewById below depends on it.
        setContentView(R.layout.settings)

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The presenter is initialized before the view is attached, so any callback it makes
        // during attachView, such as onAnonymous, finds the layout ready.
        presenter.init()
        presenter.attachView(this)

        setWidgetImageCoverValue()
        setWidgetsBackgroundColor()
        setWidgetsInnerBackgroundColor()
        setWidgetsPrimaryTextColor()
        setWidgetsSecondaryTextColor()
        // isChecked is set before the listener is attached. Otherwise restoring the stored state
        // would fire onCheckedChanged and write the same value back, update widgets and trigger a
        // cloud sync on every screen open.
        findViewById<SwitchCompat>(R.id.widgetsHideCovers).isChecked = isWidgetHideCovers()
        findViewById<SwitchCompat>(R.id.widgetsHideCovers).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.widgetsHideSecondaryText).isChecked = isWidgetHideSecondaryText()
        findViewById<SwitchCompat>(R.id.widgetsHideSecondaryText).setOnCheckedChangeListener(this)

        // The same set-then-listen order is kept for the notification switches, so opening the
        // screen does not call updatePermanentNotification.
        findViewById<SwitchCompat>(R.id.showPermanentNotification).isChecked = isPermanentNotification()
        findViewById<SwitchCompat>(R.id.showPermanentNotification).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.permanentNotificationHideText).isChecked = isPermanentNotificationHideText()
        findViewById<SwitchCompat>(R.id.permanentNotificationHideText).setOnCheckedChangeListener(this)
        setPNImageCoverValue()
        setPNBackgroundColor()
        setPNAmount()
        setPNTextColor()

        // The stored theme is used as an index into theme_options. It stays valid only while it
        // comes from the theme dialog's position: a stored 1 shows the second entry.
        findViewById<TextView>(R.id.appThemeValue).text = resources.getStringArray(R.array.theme_options)[getAppTheme()]

        setStaticShortcutShapeValue()

        // The switch is inverted relative to the stored flag: checked means the icon is hidden.
        // onCheckedChanged inverts it back, so a checked switch stores visible = false.
        findViewById<SwitchCompat>(R.id.hideAppIcon).isChecked = !isAppIconVisible()
        findViewById<SwitchCompat>(R.id.hideAppIcon).setOnCheckedChangeListener(this)

        findViewById<SwitchCompat>(R.id.synchronizeSettings).isChecked = isSynchronizeSettings()
        findViewById<SwitchCompat>(R.id.synchronizeSettings).setOnCheckedChangeListener(this)

        findViewById<TextView>(R.id.accountName).text = Firebase.getUserDisplayName()
        // Loads the avatar as a bitmap, crops it to a circle and puts it into accountImage. The
        // request is built on the application context, not on this activity.
        Glide.with(applicationContext).asBitmap().load(Firebase.getUserAvatar()).apply(RequestOptions.circleCropTransform()).into(findViewById<ImageView>(R.id.accountImage))

        onEvents()
    }

    /**
     * The stored cover shape is an index into the shapes array. It is written from the same
     * array's dialog position, so position 2 stored here shows the third shape name.
     */
    fun setWidgetImageCoverValue() {
        findViewById<TextView>(R.id.widgetsCoverShapeValue).text = resources.getStringArray(R.array.shapes)[getWidgetCoverShape()]
    }

    /**
     * Tints the swatch's background drawable with the stored color. SRC_ATOP paints the color only
     * where the drawable is already opaque, so the swatch keeps its outline. The same method is
     * used by the other swatch setters below.
     */
    private fun setWidgetsSecondaryTextColor() {
        findViewById<ImageView>(R.id.widgetsSecondaryTextColorValue).background.setColorFilter(getWidgetSecondaryTextColor(), PorterDuff.Mode.SRC_ATOP)
    }

    private fun setWidgetsPrimaryTextColor() {
        findViewById<ImageView>(R.id.widgetsPrimaryTextColorValue).background.setColorFilter(getWidgetPrimaryTextColor(), PorterDuff.Mode.SRC_ATOP)
    }

    private fun setWidgetsInnerBackgroundColor() {
        findViewById<ImageView>(R.id.widgetsInnerBackgroundColorValue).background.setColorFilter(getWidgetInnerBackgroundColor(), PorterDuff.Mode.SRC_ATOP)
    }

    private fun setWidgetsBackgroundColor() {
        findViewById<ImageView>(R.id.widgetsBackgroundColorValue).background.setColorFilter(getWidgetBackgroundColor(), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Uses the same shapes array and index scheme as the widget cover shape, but reads the
     * notification's own stored value.
     */
    fun setPNImageCoverValue() {
        findViewById<TextView>(R.id.permanentNotificationCoverShapeValue).text = resources.getStringArray(R.array.shapes)[getPermanentNotificationCoverShape()]
    }

    private fun setPNTextColor() {
        findViewById<ImageView>(R.id.permanentNotificationTextColorValue).background.setColorFilter(getPermanentNotificationTextColor(), PorterDuff.Mode.SRC_ATOP)
    }

    private fun setPNBackgroundColor() {
        findViewById<ImageView>(R.id.permanentNotificationBackgroundColorValue).background.setColorFilter(getPermanentNotificationBackgroundColor(), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Shows the stored amount as plain text. It is refreshed after a valid entry in the amount
     * dialog.
     */
    fun setPNAmount() {
        findViewById<TextView>(R.id.permanentNotificationAmountValue).text = getPermanentNotificationAmount().toString()
    }

    fun setStaticShortcutShapeValue() {
        findViewById<TextView>(R.id.staticShortcutShapeValue).text = resources.getStringArray(R.array.shapes)[getStaticShortcutShape()]
    }

    /**
     * Attaches every click handler. Each dialog writes its choice, then refreshes its row, so the
     * screen always shows what was stored.
     */
    private fun onEvents() {
        findViewById<LinearLayout>(R.id.accountView).setOnClickListener {
            return@setOnClickListener
        }
        // Sign-out is delegated to the presenter, which is expected to answer through onSignOut.
        findViewById<TextView>(R.id.signOut).setOnClickListener {
            presenter.signOut()
        }
        findViewById<LinearLayout>(R.id.appTheme).setOnClickListener {
            // The picked position is stored as the theme index. setMode applies it, and the
            // settings are synced before both the Sign screen and this activity are recreated.
            // Storing it before recreate() matters, because the new instance reads getAppTheme in
            // onCreate.
            MaterialDialog.Builder(this).items(*resources.getStringArray(R.array.theme_options)).itemsCallback { dialog, view, which, text ->
                setAppTheme(which)
                setMode()
                CloudSettingsHelper.updateCloudSettings()
                Sign.recreate()
                recreate()
            }.show()
        }
        findViewById<LinearLayout>(R.id.staticShortcutShape).setOnClickListener {
            // Stores the shape's list position, the same index setStaticShortcutShapeValue later
            // uses to read the name back.
            MaterialDialog.Builder(this).items(*resources.getStringArray(R.array.shapes)).itemsCallback { dialog, itemView, position, text ->
                setStaticShortcutShape(position)
                setStaticShortcutShapeValue()
                CloudSettingsHelper.updateCloudSettings()
            }.show()
        }
        findViewById<LinearLayout>(R.id.widgetsCoverShape).setOnClickListener {
            // After storing the shape, updateWidgets redraws placed widgets so they take the new
            // cover shape without waiting for their next update.
            MaterialDialog.Builder(this).items(*resources.getStringArray(R.array.shapes)).itemsCallback { dialog, itemView, position, text ->
                setWidgetCoverShape(position)
                setWidgetImageCoverValue()
                updateWidgets()
                CloudSettingsHelper.updateCloudSettings()
            }.show()
        }
        findViewById<LinearLayout>(R.id.permanentNotificationCoverShape).setOnClickListener {
            // The notification is rebuilt through updatePermanentNotification so the new cover
            // shape shows at once.
            MaterialDialog.Builder(this).items(*resources.getStringArray(R.array.shapes)).itemsCallback { dialog, itemView, position, text ->
                setPermanentNotificationCoverShape(position)
                setPNImageCoverValue()
                updatePermanentNotification()
                CloudSettingsHelper.updateCloudSettings()
            }.show()
        }
        findViewById<LinearLayout>(R.id.widgetsPrimaryTextColor).setOnClickListener {
            // Opens the color picker with the current color preselected and the shared custom
            // palette. Its tag routes the pick to onColorSelection. Widget colors allow typed
            // input with an alpha channel, so a widget color can be semi-transparent.
            ColorChooserDialog.Builder(this, R.string.primary_text_color).tag(TAG_COLOR_SELECTION_WIDGETS_PRIMARY_TEXT).accentMode(true).dynamicButtonColor(false).allowUserColorInput(true).allowUserColorInputAlpha(true).preselect(getWidgetPrimaryTextColor()).customColors(colorsTopLevel, colorsSubLevel).show(this)
        }
        findViewById<LinearLayout>(R.id.widgetsSecondaryTextColor).setOnClickListener {
            ColorChooserDialog.Builder(this, R.string.secondary_text_color).tag(TAG_COLOR_SELECTION_WIDGETS_SECONDARY_TEXT).accentMode(true).dynamicButtonColor(false).allowUserColorInput(true).allowUserColorInputAlpha(true).preselect(getWidgetSecondaryTextColor()).customColors(colorsTopLevel, colorsSubLevel).show(this)
        }
        findViewById<LinearLayout>(R.id.widgetsBackgroundColor).setOnClickListener {
            ColorChooserDialog.Builder(this, R.string.background_color).tag(TAG_COLOR_SELECTION_WIDGETS_BACKGROUND_COLOR).accentMode(true).dynamicButtonColor(false).allowUserColorInput(true).allowUserColorInputAlpha(true).preselect(getWidgetBackgroundColor()).customColors(colorsTopLevel, colorsSubLevel).show(this)
        }
        findViewById<LinearLayout>(R.id.widgetsInnerBackgroundColor).setOnClickListener {
            ColorChooserDialog.Builder(this, R.string.background_tile_color).tag(TAG_COLOR_SELECTION_WIDGETS_INNER_BACKGROUND_COLOR).accentMode(true).dynamicButtonColor(false).allowUserColorInput(true).allowUserColorInputAlpha(true).preselect(getWidgetInnerBackgroundColor()).customColors(colorsTopLevel, colorsSubLevel).show(this)
        }
        // Restores the stored widget colors to their defaults, then re-reads all four so each
        // swatch shows the reset value. It then redraws widgets and syncs.
        findViewById<TextView>(R.id.widgetsColorsReset).setOnClickListener {
            resetWidgetColors()
            setWidgetsPrimaryTextColor()
            setWidgetsSecondaryTextColor()
            setWidgetsBackgroundColor()
            setWidgetsInnerBackgroundColor()
            updateWidgets()
            CloudSettingsHelper.updateCloudSettings()
        }
        // Works like the widget reset, but only for the notification's text and background colors.
        findViewById<TextView>(R.id.permanentNotificationColorsReset).setOnClickListener {
            resetPermanentNotificationColors()
            setPNTextColor()
            setPNBackgroundColor()
            updatePermanentNotification()
            CloudSettingsHelper.updateCloudSettings()
        }
        // Tapping the description toggles the switch. Because the switch already has its listener,
        // the toggle goes through onCheckedChanged and is stored like a direct tap.
        findViewById<TextView>(R.id.hideAppIconDesc).setOnClickListener {
            findViewById<SwitchCompat>(R.id.hideAppIcon).isChecked = !findViewById<SwitchCompat>(R.id.hideAppIcon).isChecked
        }
        findViewById<TextView>(R.id.synchronizeSettingsDesc).setOnClickListener {
            findViewById<SwitchCompat>(R.id.synchronizeSettings).isChecked = !findViewById<SwitchCompat>(R.id.synchronizeSettings).isChecked
        }
        findViewById<LinearLayout>(R.id.permanentNotificationTextColor).setOnClickListener {
            // Notification colors set allowUserColorInputAlpha(false), so typed values here carry
            // no alpha input, unlike the widget color dialogs.
            ColorChooserDialog.Builder(this, R.string.text_color).tag(TAG_COLOR_SELECTION_PERMANENT_NOTIFICATION_TEXT_COLOR).accentMode(true).dynamicButtonColor(false).allowUserColorInput(true).allowUserColorInputAlpha(false).preselect(getPermanentNotificationTextColor()).customColors(colorsTopLevel, colorsSubLevel).show(this)
        }
        findViewById<LinearLayout>(R.id.permanentNotificationBackgroundColor).setOnClickListener {
            ColorChooserDialog.Builder(this, R.string.notification_background_color).tag(TAG_COLOR_SELECTION_PERMANENT_NOTIFICATION_BACKGROUND_COLOR).accentMode(true).dynamicButtonColor(false).allowUserColorInput(true).allowUserColorInputAlpha(false).preselect(getPermanentNotificationBackgroundColor()).customColors(colorsTopLevel, colorsSubLevel).show(this)
        }
        findViewById<LinearLayout>(R.id.permanentNotificationAmount).setOnClickListener {
            // Opens a number-keyboard input prefilled with the current amount. The callback stores
            // the value only when it parses.
            MaterialDialog.Builder(this).inputType(InputType.TYPE_CLASS_NUMBER).input(getString(R.string.between_1_8), "${getPermanentNotificationAmount()}", { _, input ->
                // Empty or unparsable input falls outside the accepted range and is ignored
                val amount = input.toString().toIntOrNull() ?: 0
                // Only 1 to 10 inclusive is stored. For example, "4" is stored and shown, while
                // "12" or "0" leaves the old amount and the notification unchanged.
                if (1 <= amount && 10 >= amount) {
                    setPermanentNotificationAmount(amount)
                    setPNAmount()
                    updatePermanentNotification()
                }
            }).show()
        }
        // Feedback, rating and the developer screen are handed to helpers or to a new activity.
        // This screen keeps no state for them.
        findViewById<TextView>(R.id.feedback).setOnClickListener {
            writeFeedback()
        }
        findViewById<TextView>(R.id.rate).setOnClickListener {
            rateApp()
        }
        findViewById<TextView>(R.id.developer).setOnClickListener {
            startActivity(Intent(this, Developer::class.java))
        }
    }

    /**
     * Also fires when isChecked is set in code after the listener is attached, such as the
     * description taps in onEvents. Switches are told apart by comparing ids looked up at call
     * time, and an unknown or null button matches no branch.
     */
    override fun onCheckedChanged(btn: CompoundButton?, status: Boolean) {
        when (btn?.id) {
            findViewById<SwitchCompat>(R.id.hideAppIcon).id -> {
                // The switch means "hide", so status is inverted before storing visibility and
                // before showing or hiding the launcher icon.
                setAppIconVisible(!status)
                showAppIcon(this, !status)
            }
            findViewById<SwitchCompat>(R.id.widgetsHideCovers).id -> {
                setWidgetHideCovers(status)
                updateWidgets()
                CloudSettingsHelper.updateCloudSettings()
            }
            findViewById<SwitchCompat>(R.id.widgetsHideSecondaryText).id -> {
                setWidgetHideSecondaryText(status)
                updateWidgets()
                CloudSettingsHelper.updateCloudSettings()
            }
            findViewById<SwitchCompat>(R.id.synchronizeSettings).id -> {
                // The flag is stored first. Only when sync is turned on does the dialog offer two
                // actions: the first callback pushes local settings to the cloud, and the trailing
                // one calls Firebase.load. Turning sync off stores the flag and does nothing else.
                setSynchronizeSettings(status)
                if (status) {
                    Dialogs.showSettingsSynchronizationActionOptions(this, {
                        CloudSettingsHelper.updateCloudSettings()
                    }) {
                        Firebase.load()
                    }
                }
            }
            findViewById<SwitchCompat>(R.id.showPermanentNotification).id -> {
                // Stores whether the notification is shown, then lets updatePermanentNotification
                // act on the new value.
                setPermanentNotification(status)
                updatePermanentNotification()
                CloudSettingsHelper.updateCloudSettings()
            }
            findViewById<SwitchCompat>(R.id.permanentNotificationHideText).id -> {
                setPermanentNotificationHideText(status)
                updatePermanentNotification()
                CloudSettingsHelper.updateCloudSettings()
            }
        }
    }

    /**
     * Dismissing a color dialog without picking leaves every setting as it was.
     */
    override fun onColorChooserDismissed(dialog: ColorChooserDialog) {}

    /**
     * Called through the view interface. It hides the whole account row, including its sign-out
     * control.
     */
    override fun onAnonymous() {
        findViewById<LinearLayout>(R.id.accountView).visibility = View.GONE
    }

    override fun onSignOut() {
        // Starts authentication first, then finishAffinity closes this activity and the ones below
        // it in the task, so Back cannot return to a signed-out settings screen.
        startActivity(Intent(this, Authentication::class.java))
        ActivityCompat.finishAffinity(this)
    }

    /**
     * The dialog's tag picks the setting. Each branch stores the color, re-tints its swatch and
     * redraws widgets or the notification.
     */
    override fun onColorSelection(dialog: ColorChooserDialog, i: Int) {
        when (dialog.tag()) {
            TAG_COLOR_SELECTION_WIDGETS_PRIMARY_TEXT -> {
                setWidgetPrimaryTextColor(i)
                setWidgetsPrimaryTextColor()
                updateWidgets()
            }
            TAG_COLOR_SELECTION_WIDGETS_SECONDARY_TEXT -> {
                setWidgetSecondaryTextColor(i)
                setWidgetsSecondaryTextColor()
                updateWidgets()
            }
            TAG_COLOR_SELECTION_WIDGETS_BACKGROUND_COLOR -> {
                setWidgetBackgroundColor(i)
                setWidgetsBackgroundColor()
                updateWidgets()
            }
            TAG_COLOR_SELECTION_WIDGETS_INNER_BACKGROUND_COLOR -> {
                setWidgetInnerBackgroundColor(i)
                setWidgetsInnerBackgroundColor()
                updateWidgets()
            }
            TAG_COLOR_SELECTION_PERMANENT_NOTIFICATION_BACKGROUND_COLOR -> {
                setPermanentNotificationBackgroundColor(i)
                setPNBackgroundColor()
                updatePermanentNotification()
            }
            TAG_COLOR_SELECTION_PERMANENT_NOTIFICATION_TEXT_COLOR -> {
                setPermanentNotificationTextColor(i)
                setPNTextColor()
                updatePermanentNotification()
            }
        }
        // Runs after the when block for any tag, including one that matches no branch.
        CloudSettingsHelper.updateCloudSettings()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clears the menu before the base call, so this screen shows no options items besides the
        // toolbar's up arrow.
        menu?.clear()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The up arrow only finishes this activity. Every item is reported as handled,
            // whatever its id.
            android.R.id.home -> finish()
        }
        return true
    }

    override fun onDestroy() {
        // The presenter is detached before the base teardown, so it drops its reference to this
        // view.
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Resolves a color resource through Soil.ctx rather than this activity, because the
     * palette properties call it before the activity's own context is attached.
     */
    private fun grab(i: Int): Int {
        // ContextCompat.getColor returns the resolved ARGB int, which is what the palette arrays
        // and customColors expect.
        return ContextCompat.getColor(Soil.ctx, i)
    }
}
