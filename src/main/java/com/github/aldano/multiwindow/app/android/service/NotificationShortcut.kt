/*
 * Shows one ongoing notification while this strategy lives and cancels it on close. Construction
 * reads the id, creates a low-importance channel and posts the notification; its tap sends
 * toggleSplitScreenPi and its one action sends openAppPi. close cancels by the same id.
 */
package com.github.aldano.multiwindow.app.android.service

import androidx.core.app.NotificationCompat
import com.github.aldano.androidlib.core.getNotificationManager
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.multiwindow.app.android.Importance
import com.github.aldano.multiwindow.app.android.NotificationChannelCompat
import com.github.aldano.multiwindow.app.android.createNotification
import com.github.aldano.multiwindow.app.android.R

/**
 * An ongoing notification while Bound lives: a tap toggles split screen, its action opens the app.
 */
class NotificationShortcut(val enabled:AppService.Enabled):AppService.LifecycleStrategy
{
    // Parsed from a string resource; toInt throws NumberFormatException unless the resource holds
    // a plain integer. The same id is used to post and to cancel.
    private val notificationId = getStringCompat(enabled.appService,R.string.notification__shortcut__id).toInt()

    init
    {
        val context = enabled.appService
        // Low importance: always shown, never heard.
        val channel = NotificationChannelCompat.create(
            context = context,
            id = getStringCompat(context,R.string.notification_channel__shortcut__id),
            name = getStringCompat(context,R.string.notification_channel__shortcut__name),
            description = getStringCompat(context,R.string.notification_channel__shortcut__description),
            importance = Importance.IMPORTANCE_LOW)
        // Posting under an id already shown replaces that notification rather than adding a
        // second.
        context.getNotificationManager().notify(
            notificationId,
            context.createNotification(
                importance = Importance.IMPORTANCE_LOW,
                contentIntent = enabled.created.toggleSplitScreenPi,
                channel = channel,
                isOngoing = true,
                title = getStringCompat(context,R.string.notification__shortcut__title),
                text = getStringCompat(context,R.string.notification__shortcut__body),
                NotificationCompat.Action(R.drawable.ic_round_settings_24px,getStringCompat(context,R.string.notification__shortcut__action__open_app),enabled.created.openAppPi))
                .setSmallIcon(R.drawable.ic_app_foreground)
                .build())
    }

    override fun close()
    {
        // Cancels only this notification; the channel made in init is left in place.
        enabled.appService.getNotificationManager().cancel(notificationId)
    }
}
