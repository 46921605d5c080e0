/*
 * Turns a home-screen widget into a button. onUpdate binds each placed instance's icon to a
 * broadcast aimed back at this provider. When onReceive sees that broadcast, it calls the app-icon
 * helpers, shows a toast and opens the Splash activity.
 */
package com.mk.sign.widgets.icon

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast
import com.mk.sign.R
import com.mk.sign.splash.Splash
import com.mk.sign.utilities.setAppIconVisible
import com.mk.sign.utilities.showAppIcon

class AppIconWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        ctx: Context,
        appWidgetManager: AppWidgetManager,
        ids: IntArray
    ) {
        for (appWidgetId in ids) {
            val views = RemoteViews(ctx.packageName, R.layout.widget_app_icon)

            // The explicit component plus the ARG_CLICK action lets onReceive tell this tap apart
            // from framework widget broadcasts; request code 0 with FLAG_UPDATE_CURRENT gives all
            // instances one shared PendingIntent.
            val template = Intent(ctx, AppIconWidgetProvider::class.java)
            template.action = ARG_CLICK
            views.setOnClickPendingIntent(
                R.id.icon,
                PendingIntent.getBroadcast(ctx, 0, template, PendingIntent.FLAG_UPDATE_CURRENT)
            )

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        super.onUpdate(ctx, appWidgetManager, ids)
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        super.onReceive(ctx, intent)
        if (intent.action == ARG_CLICK) {
            Log.d(TAG, "onClick: ")
            setAppIconVisible(true)
            showAppIcon(ctx, true)
            Toast.makeText(
                ctx, "Icon visibility restored.",
                Toast.LENGTH_LONG
            ).show()
            val splashIntent = Intent(ctx, Splash::class.java)
            // A receiver context has no activity task, so this flag is required to start an
            // activity from here.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                ctx.startActivity(splashIntent)
            } catch (ex: ActivityNotFoundException) {
                // nothing, just finish
            }
        }
    }

    companion object {
        private const val TAG = "AppIconWidgetProvider"

        val ARG_CLICK = "click"
    }
}
