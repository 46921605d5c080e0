/*
 * Holds a flat, nullable copy of the app's appearance settings (widget, permanent notification,
 * static shortcut and theme) so it can be stored in and read from the Firebase database.
 * applyLocalPreferences fills every field from the local preference getters and returns the same
 * object, while saveToLocalPreferences writes back only the fields that are not null. Equality and
 * hashing cover all fifteen fields, which lets CloudSettingsHelper tell whether incoming settings
 * differ from the local ones.
 */
package com.mk.sign.settings.models

import android.support.annotation.Keep

import com.google.firebase.database.IgnoreExtraProperties
import com.mk.sign.utilities.getAppTheme
import com.mk.sign.utilities.getPermanentNotificationAmount
import com.mk.sign.utilities.getPermanentNotificationBackgroundColor
import com.mk.sign.utilities.getPermanentNotificationCoverShape
import com.mk.sign.utilities.getPermanentNotificationTextColor
import com.mk.sign.utilities.getStaticShortcutShape
import com.mk.sign.utilities.getWidgetBackgroundColor
import com.mk.sign.utilities.getWidgetCoverShape
import com.mk.sign.utilities.getWidgetInnerBackgroundColor
import com.mk.sign.utilities.getWidgetPrimaryTextColor
import com.mk.sign.utilities.getWidgetSecondaryTextColor
import com.mk.sign.utilities.isPermanentNotification
import com.mk.sign.utilities.isPermanentNotificationHideText
import com.mk.sign.utilities.isWidgetHideCovers
import com.mk.sign.utilities.isWidgetHideSecondaryText
import com.mk.sign.utilities.setAppTheme
import com.mk.sign.utilities.setPermanentNotification
import com.mk.sign.utilities.setPermanentNotificationAmount
import com.mk.sign.utilities.setPermanentNotificationBackgroundColor
import com.mk.sign.utilities.setPermanentNotificationCoverShape
import com.mk.sign.utilities.setPermanentNotificationHideText
import com.mk.sign.utilities.setPermanentNotificationTextColor
import com.mk.sign.utilities.setStaticShortcutShape
import com.mk.sign.utilities.setWidgetBackgroundColor
import com.mk.sign.utilities.setWidgetCoverShape
import com.mk.sign.utilities.setWidgetHideCovers
import com.mk.sign.utilities.setWidgetHideSecondaryText
import com.mk.sign.utilities.setWidgetInnerBackgroundColor
import com.mk.sign.utilities.setWidgetPrimaryTextColor
import com.mk.sign.utilities.setWidgetSecondaryTextColor

import java.io.Serializable

@IgnoreExtraProperties
@Keep
class CloudSettings: Serializable {
    var widgetPrimaryTextColor: Int? = null
    var widgetSecondaryTextColor: Int? = null
    var widgetBackgroundColor: Int? = null
    var widgetInnerBackgroundColor: Int? = null
    var widgetCoverShape: Int? = null
    /**
     * Holds the hide-covers flag (true means covers are hidden), since both applyLocalPreferences
     * and saveToLocalPreferences map it to isWidgetHideCovers and setWidgetHideCovers.
     */
    var widgetCovers: Boolean? = null
    /**
     * Likewise holds the hide-secondary-text flag, not a show flag.
     */
    var widgetSecondaryText: Boolean? = null

    var permanentNotification: Boolean? = null
    var permanentNotificationBackgroundColor: Int? = null
    var permanentNotificationTextColor: Int? = null
    var permanentNotificationHideText: Boolean? = null
    var permanentNotificationCoverShape: Int? = null
    var permanentNotificationAmount: Int? = null

    /**
     * Maps to the static shortcut shape preference.
     */
    var shortcutCoverShape: Int? = null

    var appTheme: Int? = null

    override fun equals(other: Any?): Boolean {
        // Compares every field with ==, so two nulls count as equal and a null never equals a set
        // value; the is-check smart-casts other for the field reads.
        return (other != null
                && other is CloudSettings
                && widgetPrimaryTextColor == other.widgetPrimaryTextColor
                && widgetSecondaryTextColor == other.widgetSecondaryTextColor
                && widgetBackgroundColor == other.widgetBackgroundColor
                && widgetInnerBackgroundColor == other.widgetInnerBackgroundColor
                && widgetCoverShape == other.widgetCoverShape
                && widgetCovers == other.widgetCovers
                && widgetSecondaryText == other.widgetSecondaryText
                && permanentNotification == other.permanentNotification
                && permanentNotificationBackgroundColor == other.permanentNotificationBackgroundColor
                && permanentNotificationTextColor == other.permanentNotificationTextColor
                && permanentNotificationHideText == other.permanentNotificationHideText
                && permanentNotificationCoverShape == other.permanentNotificationCoverShape
                && permanentNotificationAmount == other.permanentNotificationAmount
                && shortcutCoverShape == other.shortcutCoverShape
                && appTheme == other.appTheme)

    }

    override fun hashCode(): Int {
        // Sums the field hashes, with null counting as 0, so objects that are equal under equals
        // always hash the same. For example, only appTheme = 2 set gives 2, and all fields null
        // gives 0; the order of fields does not affect the sum.
        var result = 0
        result += widgetPrimaryTextColor.hashCode()
        result += widgetSecondaryTextColor.hashCode()
        result += widgetBackgroundColor.hashCode()
        result += widgetInnerBackgroundColor.hashCode()
        result += widgetCoverShape.hashCode()
        result += widgetCovers.hashCode()
        result += widgetSecondaryText.hashCode()
        result += permanentNotification.hashCode()
        result += permanentNotificationBackgroundColor.hashCode()
        result += permanentNotificationTextColor.hashCode()
        result += permanentNotificationHideText.hashCode()
        result += permanentNotificationCoverShape.hashCode()
        result += permanentNotificationAmount.hashCode()
        result += shortcutCoverShape.hashCode()
        result += appTheme.hashCode()
        return result
    }

    /**
     * Overwrites every field with the current local preference, then returns this so a fresh
     * instance can be filled and used in one expression, as CloudSettingsHelper does.
     */
    fun applyLocalPreferences(): CloudSettings {
        widgetPrimaryTextColor = getWidgetPrimaryTextColor()
        widgetSecondaryTextColor = getWidgetSecondaryTextColor()
        widgetBackgroundColor = getWidgetBackgroundColor()
        widgetInnerBackgroundColor = getWidgetInnerBackgroundColor()

        widgetCoverShape = getWidgetCoverShape()
        widgetCovers = isWidgetHideCovers()
        widgetSecondaryText = isWidgetHideSecondaryText()

        permanentNotification = isPermanentNotification()
        permanentNotificationBackgroundColor = getPermanentNotificationBackgroundColor()
        permanentNotificationTextColor = getPermanentNotificationTextColor()
        permanentNotificationHideText = isPermanentNotificationHideText()
        permanentNotificationCoverShape = getPermanentNotificationCoverShape()
        permanentNotificationAmount = getPermanentNotificationAmount()

        shortcutCoverShape = getStaticShortcutShape()

        appTheme = getAppTheme()
        return this
    }

    fun saveToLocalPreferences() {
        // Each field is written only when set, so settings carrying nulls leave those local
        // preferences unchanged; for example, an object with only appTheme set changes just the
        // theme.
        widgetPrimaryTextColor?.let { setWidgetPrimaryTextColor(it) }
        widgetSecondaryTextColor?.let { setWidgetSecondaryTextColor(it) }
        widgetBackgroundColor?.let { setWidgetBackgroundColor(it) }
        widgetInnerBackgroundColor?.let { setWidgetInnerBackgroundColor(it) }

        widgetCoverShape?.let { setWidgetCoverShape(it) }
        widgetCovers?.let { setWidgetHideCovers(it) }
        widgetSecondaryText?.let { setWidgetHideSecondaryText(it) }

        permanentNotification?.let { setPermanentNotification(it) }
        permanentNotificationBackgroundColor?.let { setPermanentNotificationBackgroundColor(it) }
        permanentNotificationTextColor?.let { setPermanentNotificationTextColor(it) }
        permanentNotificationHideText?.let { setPermanentNotificationHideText(it) }
        permanentNotificationCoverShape?.let { setPermanentNotificationCoverShape(it) }
        permanentNotificationAmount?.let { setPermanentNotificationAmount(it) }

        shortcutCoverShape?.let { setStaticShortcutShape(it) }

        appTheme?.let { setAppTheme(it) }
    }
}
