/*
 * Applies the stored theme choice to AppCompat's night mode and derives colors from the app's
 * primary color or from the current theme.
 */
package com.mk.sign.utilities

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.util.TypedValue

import com.mk.sign.R
import com.mk.sign.bases.Soil

fun setMode()
{
    // Any index other than 0, 1 or 2 leaves the current default night mode unchanged.
    when (getAppTheme())
    {
        0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO)
    }
}

fun Context.getStyleColor(resId: Int): Int
{
    val typedValue = TypedValue()
    theme.resolveAttribute(resId, typedValue, true)
    return typedValue.data
}

fun getPrimary(): Int
{
    return ContextCompat.getColor(Soil.ctx, R.color.colorPrimary)
}

fun getVariantOfPrimary(intensity: Float): Int
{
    val hsv = floatArrayOf(0f, 0f, 0f)
    Color.colorToHSV(ContextCompat.getColor(Soil.ctx,R.color.colorPrimary), hsv)
    // Scales only the brightness channel, so intensity 0.5 halves it and gives a darker shade of
    // the same hue.
    hsv[2] *= intensity
    return Color.HSVToColor(hsv)
}
