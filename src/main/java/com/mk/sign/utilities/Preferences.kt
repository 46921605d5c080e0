/*
 * Wraps the app's default SharedPreferences in one getter and setter per setting, keyed by the
 * private string constants below. Every setter writes through its own editor with apply. Every
 * getter supplies a default, so a key that was never written, or was removed, reads as that
 * default. Color getters resolve their defaults from color resources, shape getters store
 * Shapes.value integers, and the saved entries list is read back from JSON with Gson.
 */
package com.mk.sign.utilities

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat

import com.google.gson.Gson
import com.mk.sign.R
import com.mk.sign.bases.Soil
import com.mk.sign.data.models.Entry

/**
 * Initialized once, when any function in this file is first used, so Soil.ctx must already hold a
 * usable context by then. All functions here share this one instance.
 */
private val prefs = PreferenceManager.getDefaultSharedPreferences(Soil.ctx)
private const val TAG = "Preferences"
/**
 * These key strings are what is actually stored on the device, so renaming one leaves earlier
 * saved values unreadable under the new key.
 */
private const val SMART_RATE_REQUEST_DATE = "smart_rate_request_date"
private const val APP_THEME = "app_theme"
private const val ENTRIES = "entries"
private const val SYNCHRONIZE_SETTINGS = "synchronize_settings"
private const val WIDGET_PRIMARY_TEXT_COLOR = "widget_primary_text_color"
private const val WIDGET_SECONDARY_TEXT_COLOR = "widget_secondary_text_color"
private const val WIDGET_BACKGROUND_COLOR = "widget_bg_color"
private const val WIDGET_INNER_BACKGROUND_COLOR = "widget_bg_item_color"
private const val WIDGET_HIDE_COVERS = "widget_hide_covers"
private const val WIDGET_HIDE_SECONDARY_TEXT = "widget_hide_secondary_text"
private const val WIDGET_COVER_SHAPE = "widget_cover_shape"
private const val PERMANENT_NOTIFICATION_BACKGROUND_COLOR = "permanent_notification_background_color"
private const val PERMANENT_NOTIFICATION_TEXT_COLOR = "permanent_notification_text_color"
private const val PERMANENT_NOTIFICATION = "permanent_notification"
private const val PERMANENT_NOTIFICATION_HIDE_TEXT = "permanent_notification_hide_text"
private const val PERMANENT_NOTIFICATION_COVER_SHAPE = "permanent_notification_cover_shape"
private const val PERMANENT_NOTIFICATION_AMOUNT = "permanent_notification_amount"
private const val STATIC_SHORTCUT_SHAPE = "static_shortcut_shape"
private const val APP_ICON_VISIBILITY = "app_icon_visibility"

fun getDisplayDate(): String? {
    return prefs.getString(SMART_RATE_REQUEST_DATE, null)
}

fun setDisplayDate(date: String?) {
    prefs.edit().putString(SMART_RATE_REQUEST_DATE, date).apply()
}

/**
 * Defaults to 1, which setMode maps to MODE_NIGHT_YES; indexes 0 and 2 select light mode and
 * automatic night mode.
 */
fun getAppTheme(): Int {
    return prefs.getInt(APP_THEME, 1)
}

fun setAppTheme(index: Int) {
    prefs.edit().putInt(APP_THEME, index).apply()
}

fun setSynchronizeSettings(status: Boolean) {
    prefs.edit().putBoolean(SYNCHRONIZE_SETTINGS, status).apply()
}

/**
 * Defaults to true until it is set to false.
 */
fun isSynchronizeSettings(): Boolean {
    return prefs.getBoolean(SYNCHRONIZE_SETTINGS, true)
}

/**
 * Removing the keys instead of overwriting them lets the four widget color getters fall back to
 * their resource defaults again.
 */
fun resetWidgetColors() {
    prefs.edit().remove(WIDGET_PRIMARY_TEXT_COLOR).apply()
    prefs.edit().remove(WIDGET_SECONDARY_TEXT_COLOR).apply()
    prefs.edit().remove(WIDGET_BACKGROUND_COLOR).apply()
    prefs.edit().remove(WIDGET_INNER_BACKGROUND_COLOR).apply()
}

fun getWidgetPrimaryTextColor(): Int {
    // The resource color is looked up on every call, even when a stored value exists, because it
    // is passed as the default argument.
    return prefs.getInt(WIDGET_PRIMARY_TEXT_COLOR, ContextCompat.getColor(Soil.ctx, R.color.widgetPrimaryText))
}

fun setWidgetPrimaryTextColor(color: Int) {
    prefs.edit().putInt(WIDGET_PRIMARY_TEXT_COLOR, color).apply()
}

fun getWidgetSecondaryTextColor(): Int {
    return prefs.getInt(WIDGET_SECONDARY_TEXT_COLOR, ContextCompat.getColor(Soil.ctx, R.color.widgetSecondaryText))
}

fun setWidgetSecondaryTextColor(color: Int) {
    prefs.edit().putInt(WIDGET_SECONDARY_TEXT_COLOR, color).apply()
}

fun getWidgetBackgroundColor(): Int {
    return prefs.getInt(WIDGET_BACKGROUND_COLOR, ContextCompat.getColor(Soil.ctx, R.color.widgetBackground))
}

fun setWidgetBackgroundColor(color: Int) {
    prefs.edit().putInt(WIDGET_BACKGROUND_COLOR, color).apply()
}

fun getWidgetInnerBackgroundColor(): Int {
    return prefs.getInt(WIDGET_INNER_BACKGROUND_COLOR, ContextCompat.getColor(Soil.ctx, R.color.widgetInnerBackground))
}

fun setWidgetInnerBackgroundColor(color: Int) {
    prefs.edit().putInt(WIDGET_INNER_BACKGROUND_COLOR, color).apply()
}

fun setWidgetHideCovers(status: Boolean) {
    prefs.edit().putBoolean(WIDGET_HIDE_COVERS, status).apply()
}

fun isWidgetHideCovers(): Boolean {
    return prefs.getBoolean(WIDGET_HIDE_COVERS, false)
}

fun setWidgetHideSecondaryText(status: Boolean) {
    prefs.edit().putBoolean(WIDGET_HIDE_SECONDARY_TEXT, status).apply()
}

fun isWidgetHideSecondaryText(): Boolean {
    return prefs.getBoolean(WIDGET_HIDE_SECONDARY_TEXT, false)
}

fun setWidgetCoverShape(index: Int) {
    prefs.edit().putInt(WIDGET_COVER_SHAPE, index).apply()
}

fun getWidgetCoverShape(): Int {
    // Returns the stored Shapes.value as a plain int. The widget defaults to SQUARE (1), while the
    // notification and shortcut shapes default to CIRCLE (0).
    return prefs.getInt(WIDGET_COVER_SHAPE, Shapes.SQUARE.value)
}

/**
 * Only the two notification color keys are cleared; the other notification settings keep their
 * values.
 */
fun resetPermanentNotificationColors() {
    prefs.edit().remove(PERMANENT_NOTIFICATION_BACKGROUND_COLOR).apply()
    prefs.edit().remove(PERMANENT_NOTIFICATION_TEXT_COLOR).apply()
}

fun setPermanentNotification(status: Boolean) {
    prefs.edit().putBoolean(PERMANENT_NOTIFICATION, status).apply()
}

fun isPermanentNotification(): Boolean {
    return prefs.getBoolean(PERMANENT_NOTIFICATION, false)
}

fun getPermanentNotificationBackgroundColor(): Int {
    return prefs.getInt(PERMANENT_NOTIFICATION_BACKGROUND_COLOR, ContextCompat.getColor(Soil.ctx, R.color.dayBackground1))
}

fun setPermanentNotificationBackgroundColor(color: Int) {
    prefs.edit().putInt(PERMANENT_NOTIFICATION_BACKGROUND_COLOR, color).apply()
}

fun getPermanentNotificationTextColor(): Int {
    return prefs.getInt(PERMANENT_NOTIFICATION_TEXT_COLOR, ContextCompat.getColor(Soil.ctx, R.color.dayText2))
}

fun setPermanentNotificationTextColor(color: Int) {
    prefs.edit().putInt(PERMANENT_NOTIFICATION_TEXT_COLOR, color).apply()
}

fun setPermanentNotificationHideText(status: Boolean) {
    prefs.edit().putBoolean(PERMANENT_NOTIFICATION_HIDE_TEXT, status).apply()
}

fun isPermanentNotificationHideText(): Boolean {
    return prefs.getBoolean(PERMANENT_NOTIFICATION_HIDE_TEXT, false)
}

fun setPermanentNotificationCoverShape(index: Int) {
    prefs.edit().putInt(PERMANENT_NOTIFICATION_COVER_SHAPE, index).apply()
}

fun getPermanentNotificationCoverShape(): Int {
    return prefs.getInt(PERMANENT_NOTIFICATION_COVER_SHAPE, Shapes.CIRCLE.value)
}

fun setPermanentNotificationAmount(index: Int) {
    prefs.edit().putInt(PERMANENT_NOTIFICATION_AMOUNT, index).apply()
}

fun getPermanentNotificationAmount(): Int {
    // Defaults to 5 when no amount was saved.
    return prefs.getInt(PERMANENT_NOTIFICATION_AMOUNT, 5)
}

fun setStaticShortcutShape(index: Int) {
    prefs.edit().putInt(STATIC_SHORTCUT_SHAPE, index).apply()
}

fun getStaticShortcutShape(): Int {
    return prefs.getInt(STATIC_SHORTCUT_SHAPE, Shapes.CIRCLE.value)
}

fun setAppIconVisible(status: Boolean) {
    prefs.edit().putBoolean(APP_ICON_VISIBILITY, status).apply()
}

fun isAppIconVisible(): Boolean {
    // Defaults to true, so the icon counts as visible until it is set otherwise.
    return prefs.getBoolean(APP_ICON_VISIBILITY, true)
}

//Not default value but null for checking is anything saved
fun getPrefEntries(): MutableList<Entry>?
{
    // Decodes the JSON array stored under the entries key with a new Gson instance. If Gson yields
    // null, the safe call returns null rather than an empty list.
    val es = prefs.getString(ENTRIES, "")
    return Gson().fromJson(es, Array<Entry>::class.java)?.toMutableList()
}

fun resetEntries()
{
    // After removal, getPrefEntries reads its default string for this key again.
    prefs.edit().remove(ENTRIES).apply()
}
