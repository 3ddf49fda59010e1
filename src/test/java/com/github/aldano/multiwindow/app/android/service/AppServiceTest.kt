/*
 * Drives AppService under Robolectric the way the system would. SystemHost connects the service
 * and hands it the starts queued by AppService.start, by pending intents and by preference
 * changes, while shadows stand in for windows, notifications, the vibrator and launched
 * activities. Each test sets user and OS preferences, connects, then sends Params or toggles, and
 * reads back preferences, notifications 1, 2 and 3, global actions and started activities. The
 * toggle helper fixes the timing the split-screen tests rely on: the follow-up lands exactly one
 * second after the toggle. Every connected service is kept so the teardown can destroy it.
 */
package com.github.aldano.multiwindow.app.android.service

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN
import android.accessibilityservice.AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import android.view.accessibility.AccessibilityWindowInfo.TYPE_APPLICATION
import android.view.accessibility.AccessibilityWindowInfo.TYPE_SPLIT_SCREEN_DIVIDER
import com.github.aldano.androidlib.core.activity.IntentLauncherActivity
import com.github.aldano.androidlib.core.clipboardManager
import com.github.aldano.androidlib.core.getVibrator
import com.github.aldano.androidlib.core.notificationManager
import com.github.aldano.multiwindow.app.android.ListeningCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.SystemHost
import com.github.aldano.multiwindow.app.android.Urls
import com.github.aldano.multiwindow.app.android.activity.SettingsActivity
import com.github.aldano.multiwindow.app.android.activity.SettingsFragment
import com.github.aldano.multiwindow.app.android.activity.UserPreferences
import com.github.aldano.multiwindow.app.android.persister.EmulateHomePressOnSplitPersister
import com.github.aldano.multiwindow.app.android.persister.HomePressOnSplitDelayPersister
import com.github.aldano.multiwindow.app.android.service.AppService.Params
import org.joda.time.Duration
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppServiceTest
{
    private val app get() = SystemHost.app
    // Cast to the Mutable form so a test can write the same preferences the settings screen
    // writes; the cast throws if getPreferences returns anything else.
    private fun user() = SettingsFragment.getPreferences(app) as UserPreferences.Mutable
    // The preferences the service keeps for itself: whether the OS has the service on, the success
    // count and the troubleshooting flag.
    private fun os() = AppService.getPreferences(app) as OsPreferences.Mutable
    // Null when no notification with [id] is showing, which the tests use to check one was removed
    // or never posted.
    private fun notification(id:Int):Notification? = shadowOf(app.notificationManager).getNotification(id)

    // Compared against started(), which yields class names for activities and data strings for
    // links.
    private val settings = SettingsActivity::class.java.name
    /** The activities started since the last call: their classes, or the links they view. */
    private fun started() = generateSequence {shadowOf(app).nextStartedActivity}.map {it.component?.className ?: it.dataString}.toSet()

    // Builds a window of [type], an app window by default; its root node points back at the
    // window, as on a device. Only TYPE_SPLIT_SCREEN_DIVIDER marks the screen as split.
    private fun window(id:Int,type:Int = TYPE_APPLICATION) = AccessibilityWindowInfo.obtain().also {w ->
        shadowOf(w).setId(id)
        shadowOf(w).setType(type)
        shadowOf(w).setRoot(AccessibilityNodeInfo.obtain().also {shadowOf(it).setAccessibilityWindowInfo(w)})
    }

    // Every service connect() returns, so destroy() can tear each one down.
    private val services = mutableListOf<AppService>()

    private fun connect(enabledByUser:Boolean = true):AppService
    {
        // Set before connecting so the service sees the switch when it connects; deliverStarts
        // then runs whatever the connection queued, and the service has settled by the time this
        // returns.
        user().preference__is_service_enabled_by_user = enabledByUser
        return SystemHost.connectService().also {services += it; SystemHost.deliverStarts(it)}
    }

    /** The system destroys each service, so no Created stays listening to the persisters (objects) in later tests. */
    @After
    fun destroy() = services.forEach {it.onDestroy()}

    /** Taps a notification's action: what its PendingIntent starts runs (IntentLauncherActivity passes its start on). */
    private fun tap(service:AppService,action:Notification.Action)
    {
        // Fires the PendingIntent. If it went to IntentLauncherActivity, that activity is built
        // from a parcelled copy of the intent so it can forward the start it carries. Any service
        // start is then delivered.
        action.actionIntent.send()
        shadowOf(app).peekNextStartedActivity()?.takeIf {it.component?.className == IntentLauncherActivity::class.java.name}?.let {
            // It reaches the activity in a Parcel, as on a device.
            val parcel = Parcel.obtain().apply {shadowOf(app).nextStartedActivity.writeToParcel(this,0); setDataPosition(0)}
            Robolectric.buildActivity(IntentLauncherActivity::class.java,Intent.CREATOR.createFromParcel(parcel)).create()
        }
        SystemHost.deliverStarts(service)
    }

    // Queues the start the way the app does and delivers it at once, so its effect is visible on
    // return.
    private fun send(service:AppService,params:Params) = AppService.start(app,params).also {SystemHost.deliverStarts(service)}

    /** Toggles with [before] on screen; [after] (if any) comes with a windows-changed event; the follow-up runs a second later, not sooner. */
    private fun toggle(service:AppService,before:List<AccessibilityWindowInfo>,after:List<AccessibilityWindowInfo>?)
    {
        shadowOf(service).setWindows(before)
        send(service,Params.ToggleSplitScreenMode(Params.ToggleSplitScreenMode.Source.Shortcut()))
        // The new windows arrive with a windows-changed event, as the system sends it; with null
        // the screen stays as [before].
        after?.let {shadowOf(service).setWindows(it); service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOWS_CHANGED))}
        // The follow-up is timed. At 999 ms nothing may have been delivered, which the next line
        // checks, and one more millisecond must bring it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(999))
        assertEquals(listOf<Params>(),SystemHost.deliverStarts(service))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1))
        // Delivers the follow-up's start; its effects are what the tests check next.
        SystemHost.deliverStarts(service)
    }

    @Test
    fun lifecycle()
    {
        user().apply {preference__should_open_settings_app_on_next_service_enabled_by_os = true; preference__is_notification_shortcut_enabled = true}
        // Connected with the user's switch off. The OS-side state still turns on, the settings
        // screen opens because of the flag set above, and no shortcut notification (id 3) is
        // posted.
        val service = connect(enabledByUser = false)
        assertTrue(ShadowLog.getLogsForTag("Fabric").isNotEmpty())
        assertTrue(os().preference__is_service_enabled_by_os)
        assertEquals(setOf(settings),started())
        assertNotEquals(0,service.serviceInfo.flags and FLAG_RETRIEVE_INTERACTIVE_WINDOWS)
        assertNull(notification(3)) // the user has not turned the service on
        user().preference__is_service_enabled_by_user = true
        // RestartService makes the service read the user's switch again, so notification 3 appears
        // now.
        send(service,Params.RestartService())
        assertNotNull(notification(3))
        user().preference__is_notification_shortcut_enabled = false
        ListeningCustomButtonViewIdsPersister.set(app,setOf("a:id/b"))
        // With the notification shortcut off, this update removes notification 3 while the OS-side
        // state stays on.
        send(service,Params.UpdateIsServiceEnabledByOs())
        assertNull(notification(3))
        assertTrue(os().preference__is_service_enabled_by_os)
        // Unbinding clears the OS-side state and drops the interactive-windows flag.
        service.onUnbind(null)
        assertFalse(os().preference__is_service_enabled_by_os)
        assertEquals(0,service.serviceInfo.flags and FLAG_RETRIEVE_INTERACTIVE_WINDOWS)
        // A stale true is not kept: the update checks again and writes false for the unbound
        // service.
        os().preference__is_service_enabled_by_os = true
        send(service,Params.UpdateIsServiceEnabledByOs())
        assertFalse(os().preference__is_service_enabled_by_os)
    }

    @Test
    fun toggleSplitScreen()
    {
        user().preference__activation_vibration = UserPreferences.VibrationOption.Vibrate.Vibrate50()
        val service = connect()
        // One app window before; a divider between two windows after. That counts as a success: a
        // 50 ms vibration, one toggle action and a count of 1.
        toggle(service,listOf(window(1)),listOf(window(1),window(2,TYPE_SPLIT_SCREEN_DIVIDER),window(3)))
        assertEquals(50,shadowOf(app.getVibrator()).milliseconds)
        assertEquals(listOf(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),shadowOf(service).globalActionsPerformed)
        assertEquals(1,os().preference__successful_split_screen_count)
    }

    @Test
    fun followUpTellsSuccessFromFailure()
    {
        val service = connect()
        // Two app windows count as a success even without a divider.
        toggle(service,listOf(window(1)),listOf(window(1),window(2))) // two app windows, no divider
        toggle(service,listOf(window(1),window(2,TYPE_SPLIT_SCREEN_DIVIDER),window(3)),null) // already split
        // Both toggles counted and no troubleshooting notification was posted.
        assertEquals(2,os().preference__successful_split_screen_count)
        assertNull(notification(2))
        // No windows is a failure: the count stays at 2 and notification 2 offers three actions,
        // which commands() unpacks.
        toggle(service,listOf(),null) // no windows
        assertEquals(2,os().preference__successful_split_screen_count)
        assertEquals(3,notification(2)!!.actions.size)
        app.notificationManager.cancelAll()
        // With the troubleshooting flag off, a failure (one window before and after) posts
        // nothing.
        os().preference__should_show_troubleshooting_notification = false
        toggle(service,listOf(window(1)),listOf(window(1)))
        assertNull(notification(2))
    }

    @Test
    fun rateAppNotificationAfterTwentySuccesses()
    {
        val service = connect()
        // Starts from 19 successes. The next toggle makes 20 and shows nothing yet; the one after
        // makes 21 and brings notification 1.
        os().preference__successful_split_screen_count = 19
        toggle(service,listOf(window(1)),listOf(window(1),window(2)))
        assertNull(notification(1))
        toggle(service,listOf(window(1)),listOf(window(1),window(2)))
        assertEquals(21,os().preference__successful_split_screen_count)
        // The first action is rate: it thanks the user with a toast, opens the store page and
        // removes the notification.
        tap(service,notification(1)!!.actions[0]) // rate
        assertEquals("Thank you!",ShadowToast.getTextOfLatestToast())
        assertEquals(setOf(Urls.playStore(app)),started())
        assertNull(notification(1))
    }

    @Test
    fun emulateHomePressOnSplit()
    {
        val service = connect()
        // Counts the Home presses performed so far.
        val presses = {shadowOf(service).globalActionsPerformed.count {it == GLOBAL_ACTION_HOME}}
        // Advances the main looper 500 ms. Added to the 1000 ms toggle() already idled, that
        // reaches the 1500 ms delay set below.
        val pressesAfterDelay = {shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); presses()}
        HomePressOnSplitDelayPersister.set(app,Duration.millis(1500))
        EmulateHomePressOnSplitPersister.set(app,EmulateHomePressOnSplitPersister.Value.UPON_TOGGLE_ON)
        // UPON_TOGGLE_ON presses Home after the delay even with no window change: none at 1000 ms,
        // one at 1500 ms.
        toggle(service,listOf(window(1)),null)
        assertEquals(0,presses())
        assertEquals(1,pressesAfterDelay())
        toggle(service,listOf(window(1),window(2,TYPE_SPLIT_SCREEN_DIVIDER)),null) // already split: no press
        assertEquals(1,pressesAfterDelay())
        EmulateHomePressOnSplitPersister.set(app,EmulateHomePressOnSplitPersister.Value.UPON_TOGGLE_ON_DETECTED)
        // UPON_TOGGLE_ON_DETECTED waits until a split is seen. With no window change there is no
        // press; with two app windows after the toggle there is one.
        toggle(service,listOf(window(1)),null)
        assertEquals(1,pressesAfterDelay())
        toggle(service,listOf(window(1)),listOf(window(1),window(2)))
        assertEquals(2,pressesAfterDelay())
        EmulateHomePressOnSplitPersister.set(app,EmulateHomePressOnSplitPersister.Value.OFF)
        // OFF presses nothing, even on a success.
        toggle(service,listOf(window(1)),listOf(window(1),window(2)))
        assertEquals(2,pressesAfterDelay())
    }

    @Test
    fun commands()
    {
        val service = connect()
        // A toggle with no windows fails and posts notification 2, whose three actions are
        // unpacked in order.
        toggle(service,listOf(),null)
        val (faq,doNotShow,openApp) = notification(2)!!.actions
        // FAQ opens the settings screen and the FAQ page, and dismisses the notification.
        tap(service,faq)
        assertEquals(setOf(settings,Urls.officialSite(Urls.OfficialSitePage.FAQ)),started())
        assertNull(notification(2))
        // Do-not-show turns the troubleshooting flag off.
        tap(service,doNotShow)
        assertFalse(os().preference__should_show_troubleshooting_notification)
        // Open-app starts only the settings activity.
        tap(service,openApp)
        assertEquals(setOf(settings),started())
        send(service,Params.OpenQuickSettingTiles())
        assertEquals(GLOBAL_ACTION_QUICK_SETTINGS,shadowOf(service).globalActionsPerformed.last())
        // SendWindowInfo copies a description of the current windows, naming each window's type,
        // to the clipboard, and shows the same text in a toast.
        shadowOf(service).setWindows(listOf(window(7,TYPE_SPLIT_SCREEN_DIVIDER)))
        send(service,Params.SendWindowInfo())
        val text = app.clipboardManager.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(text,text.contains("TYPE_SPLIT_SCREEN_DIVIDER"))
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text))
    }
}
