/*
 * Adapts an AppService.Created instance to SplitScreenSessionHandler's
 * AccessibilityServiceController, so the session handler can read window info, trigger the
 * split-screen and home global actions, and report outcomes back. Every member reaches the
 * service, preferences and analytics through the shared created object and keeps no state beyond
 * that reference. On success it logs an event, bumps a persisted success counter and, at one
 * threshold value, posts a rate-app notification. On failure it logs an event and, if the user
 * allows it, posts a troubleshooting notification.
 */
package com.github.aldano.multiwindow.app.android.service

import android.accessibilityservice.AccessibilityService
import android.os.Bundle
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.github.aldano.androidlib.core.getNotificationManager
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.androidlib.core.getVibrator
import com.github.aldano.androidlib.core.postOnUiThread
import com.github.aldano.multiwindow.app.android.Importance
import com.github.aldano.multiwindow.app.android.NotificationChannelCompat
import com.github.aldano.multiwindow.app.android.createNotification
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.WindowInfo
import com.github.aldano.multiwindow.app.android.activity.UserPreferences
import com.github.aldano.multiwindow.app.android.persister.HomePressOnSplitDelayPersister

/**
 * Only the created reference is held, so every preference is read and written through it and a
 * change made elsewhere shows up on the next call.
 */
internal class AppServiceCreatedAccessibilityServiceController(private val created:AppService.Created):SplitScreenSessionHandler.AccessibilityServiceController
{
    // Recomputed on every read rather than cached, so each access reflects the windows created
    // reports at that moment.
    override val windowInfo:List<WindowInfo> get() = created.getWindowInfo()

    override fun splitScreen()
    {
        // vibrate if user wants vibration
        (created.userPreferences.preference__activation_vibration as? UserPreferences.VibrationOption.Vibrate)?.let {
            // Any error from the vibrator is swallowed, so a vibration failure never stops the
            // split-screen toggle below.
            try
            {
                // duration.millis comes from the Vibrate option the user picked; the other
                // vibration options skip this block through the safe cast.
                created.appService.getVibrator().vibrate(it.duration.millis)
            }
            catch (e:Throwable) {}
        }

        // toggle split screen
        created.appService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN)
    }

    // The delay is read from HomePressOnSplitDelayPersister when this method is called, not when
    // the posted block runs.
    override fun pressHomeButton()
    {
        // press home button after a delay
        postOnUiThread(HomePressOnSplitDelayPersister.get(created.appService).millis)
        {
            // The block runs later on the UI thread, outside any caller's try block, so
            // runCatching keeps a failed global action from throwing there; its result is
            // discarded.
            runCatching()
            {
                created.appService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME)
            }
        }
    }

    override fun onSplitScreenSuccess(source:AppService.Params.ToggleSplitScreenMode.Source)
    {
        // push analytics event
        created.firebaseAnalytics.logEvent(
            created.appService.getString(R.string.firebase_event__split_screen_toggled),
            Bundle().apply()
            {
                putString("origin",source.toString())
                // Logs the count as it was before this success; for example, with 4 stored
                // successes the event carries 4 and the counter then becomes 5.
                putInt("value",created.osPreferences.preference__successful_split_screen_count)
            })

        // increment counter
        val previousSuccessfulSplitScreenCount = created.osPreferences.preference__successful_split_screen_count
        // The review check below compares the pre-increment value, so with
        // successfulSplitScreenCountBeforeAskingForReview at 5 the prompt appears on the success
        // that moves the counter from 5 to 6. Because the check is an equality, later successes
        // with higher counts do not match.
        created.osPreferences.preference__successful_split_screen_count =
            previousSuccessfulSplitScreenCount+1

        // request review for app on play store if eligible
        if (previousSuccessfulSplitScreenCount == created.successfulSplitScreenCountBeforeAskingForReview)
        {
            // push analytics event
            created.firebaseAnalytics.logEvent(
                created.appService.getString(R.string.firebase_event__rate_app_notification_shown),
                Bundle().apply {putString("origin",source.toString())})

            // create notification channel
            val channel = NotificationChannelCompat.create(
                context = created.appService,
                id = getStringCompat(created.appService,R.string.notification_channel__rate_app__id),
                name = getStringCompat(created.appService,R.string.notification_channel__rate_app__name),
                description = getStringCompat(created.appService,R.string.notification_channel__rate_app__description),
                importance = Importance.IMPORTANCE_MAX)

            // create notification
            // show notification
            val notificationId = getStringCompat(created.appService,R.string.notification__rate_app__id).toInt()
            // The notification id is parsed from a string resource with toInt, which throws
            // NumberFormatException if that text is not a decimal integer. The same id is passed
            // to notify and to both PendingIntent factories, and the content intent and the rate
            // action each build their intent through openStoreListingPi.
            created.appService.getNotificationManager().notify(
                notificationId,
                created.appService.createNotification(
                    importance = Importance.IMPORTANCE_MAX,
                    contentIntent = created.openStoreListingPi(notificationId),
                    channel = channel,
                    isOngoing = true,
                    title = getStringCompat(created.appService,R.string.notification__rate_app__title),
                    text = getStringCompat(created.appService,R.string.notification__rate_app__body),
                    NotificationCompat.Action(R.drawable.ic_round_settings_24px,getStringCompat(created.appService,R.string.notification__rate_app__action__rate_app),created.openStoreListingPi(notificationId)),
                    NotificationCompat.Action(R.drawable.ic_round_settings_24px,getStringCompat(created.appService,R.string.notification__rate_app__action__dismiss),created.dismissNotification(notificationId)))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_app_foreground)
                    .setLargeIcon(BitmapFactory.decodeResource(created.appService.resources,R.drawable.app_icon))
                    .build())
        }
    }

    // The analytics event is sent on every failure, while the notification depends only on the
    // troubleshooting preference as read at call time.
    override fun onSplitScreenFailure(source:AppService.Params.ToggleSplitScreenMode.Source)
    {
        // push analytics event
        created.firebaseAnalytics.logEvent(
            created.appService.getString(R.string.firebase_event__split_screen_failed),
            Bundle().apply {putString("origin",source.toString())})

        // push notification if user opted for it
        if (created.osPreferences.preference__should_show_troubleshooting_notification)
        {
            // create notification channel
            val channel = NotificationChannelCompat.create(
                context = created.appService,
                id = getStringCompat(created.appService,R.string.notification_channel__split_screen_failure__id),
                name = getStringCompat(created.appService,R.string.notification_channel__split_screen_failure__name),
                description = getStringCompat(created.appService,R.string.notification_channel__split_screen_failure__description),
                importance = Importance.IMPORTANCE_MAX)

            // create notification
            // show notification
            val notificationId = getStringCompat(created.appService,R.string.notification__split_screen_failure__id).toInt()
            // Unlike the rate prompt, this notification is not ongoing and carries three actions.
            // The FAQ and do-not-show-again intents receive this notification's id, whereas
            // openAppPi is a shared property that is not built per id.
            created.appService.getNotificationManager().notify(
                notificationId,
                created.appService.createNotification(
                    importance = Importance.IMPORTANCE_MAX,
                    contentIntent = created.openFaqsPi(notificationId),
                    channel = channel,
                    isOngoing = false,
                    title = getStringCompat(created.appService,R.string.notification__split_screen_failure__title),
                    text = getStringCompat(created.appService,R.string.notification__split_screen_failure__body),
                    NotificationCompat.Action(R.drawable.ic_round_settings_24px,getStringCompat(created.appService,R.string.notification__split_screen_failure__faq_action),created.openFaqsPi(notificationId)),
                    NotificationCompat.Action(R.drawable.ic_round_settings_24px,getStringCompat(created.appService,R.string.notification__split_screen_failure__do_not_show_again),created.disableTroubleshootingFeaturesPi(notificationId)),
                    NotificationCompat.Action(R.drawable.ic_round_settings_24px,getStringCompat(created.appService,R.string.notification__shortcut__action__open_app),created.openAppPi))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_app_foreground)
                    .setLargeIcon(BitmapFactory.decodeResource(created.appService.resources,R.drawable.app_icon))
                    .build())
        }
    }
}
