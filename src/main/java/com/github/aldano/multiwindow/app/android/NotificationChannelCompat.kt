/*
 * Registers a notification channel on Android O and later and keeps its settings in a plain
 * object, then builds service notifications that post to that channel's id. Call create first so
 * the channel exists wherever channels apply; createNotification reads only the channel's id and
 * takes importance separately to set the priority used before channels.
 */
package com.github.aldano.multiwindow.app.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.github.aldano.androidlib.core.getNotificationManager

class NotificationChannelCompat private constructor(
    val id: String,
    val friendlyName: String,
    val friendlyDescription: String,
    val importance: Importance
)
{
    companion object
    {
        // Always returns a wrapper, but registers the channel with the system only when the SDK
        // level is O or higher; on older versions the channel exists only as this object.
        fun create(
            context: Context,
            id: String,
            name: String,
            description: String,
            importance: Importance,
        ): NotificationChannelCompat
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                createNotificationChannel(
                    context = context,
                    id = id,
                    friendlyName = name,
                    friendlyDescription = description,
                    importance = importance
                )
            }

            return NotificationChannelCompat(
                id = id,
                friendlyName = name,
                friendlyDescription = description,
                importance = importance
            )
        }
    }
}

@RequiresApi(Build.VERSION_CODES.O)
private fun createNotificationChannel(
    context: Context,
    id: String,
    friendlyName: String,
    friendlyDescription: String,
    importance: Importance,
): NotificationChannel
{
    // The importance's intValue becomes the channel importance, and the description is set before
    // the channel reaches the notification manager.
    val channel = NotificationChannel(
        id,
        friendlyName,
        importance.intValue
    )
        .apply {
                description = friendlyDescription
            }
    context.getNotificationManager().createNotificationChannel(channel)
    return channel
}

fun Context.createNotification(
    importance: Importance,
    contentIntent: PendingIntent,
    channel: NotificationChannelCompat,
    isOngoing: Boolean,
    title: String,
    text: String,
    vararg actions: NotificationCompat.Action
): NotificationCompat.Builder
{
    // Returns the builder unbuilt, with sound, vibration and light defaults, so callers can add
    // more before build(); for example an importance of 4 gives priority 4 - 3 = 1.
    val notification = NotificationCompat.Builder(this,channel.id)
        // Importance 1..5 (min..max) maps to priority -2..2 on versions without channels.
        .setPriority(importance.intValue-NotificationManager.IMPORTANCE_DEFAULT)
        .setCategory(NotificationCompat.CATEGORY_SERVICE)
        .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
        .setSmallIcon(R.drawable.common_google_signin_btn_icon_dark)
        .setOngoing(isOngoing)
        .setContentTitle(title)
        .setContentText(text)
        .setContentIntent(contentIntent)
    // Actions are added in the order passed, and passing none is allowed.
    for(action in actions) notification.addAction(action)
    return notification
}
