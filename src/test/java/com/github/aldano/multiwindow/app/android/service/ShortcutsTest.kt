/*
 * Runs each split-screen shortcut end to end: the hardware Back key, the navigation bar's Home
 * button, a custom button chosen by view id, the ongoing notification, the accessibility button
 * and the launcher activity. connect() opens the settings screen, turns the service on, connects
 * it, applies the test's switches and drains the starts they caused. Each test then fires its
 * input and reads toggles() for the delivered sources. Every reported source must come with one
 * split-screen global action, so a source in the list means the toggle was also performed.
 */
package com.github.aldano.multiwindow.app.android.service

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN
import android.accessibilityservice.AccessibilityServiceInfo.FLAG_REQUEST_ACCESSIBILITY_BUTTON
import android.accessibilityservice.AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS
import android.app.Notification
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.androidlib.core.notificationManager
import com.github.aldano.multiwindow.app.android.ListeningCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.SystemHost
import com.github.aldano.multiwindow.app.android.activity.SettingsActivity
import com.github.aldano.multiwindow.app.android.activity.ToggleSplitScreenActivity
import com.github.aldano.multiwindow.app.android.activity.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord

/**
 * Each shortcut that toggles split screen, from the user's switch (the main settings screen is open, so each change
 * restarts the service) to the system's input, through the connected AppService.
 */
@RunWith(RobolectricTestRunner::class)
class ShortcutsTest
{
    private val app = SystemHost.app
    // A writable view of the default shared preferences, written the way the settings screen
    // writes them.
    private val prefs = UserPreferences.Mutable(app,app.getDefaultSharedPreferences())

    /** The main settings screen open and the service on, then [turnOn] (shortcuts) with the service connected. */
    private fun connect(turnOn:UserPreferences.Mutable.()->Unit = {}):AppService
    {
        // setup() takes the activity through to resumed, so it is open while the preferences
        // change.
        Robolectric.buildActivity(SettingsActivity::class.java,SettingsActivity.toIntent(SettingsActivity.Params.AppSettings()).toIntent(app)).setup()
        prefs.preference__is_service_enabled_by_user = true
        // The switches are turned on after connecting and the starts they cause are drained, so
        // each test begins with no pending toggle.
        return SystemHost.connectService().also {prefs.turnOn(); toggles(it)}
    }

    /** Hands the service its starts; the sources of the toggles, each performed as the system's toggle action. */
    private fun toggles(service:AppService):List<String>
    {
        // Counts the actions before delivering, so earlier actions never match.
        val actions = shadowOf(service).globalActionsPerformed.size
        val sources = SystemHost.deliverStarts(service).filterIsInstance<AppService.Params.ToggleSplitScreenMode>().map {it.source.toString()}
        assertEquals(sources.map {GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN},shadowOf(service).globalActionsPerformed.drop(actions))
        return sources
    }

    // True when the service consumed the key, false when it is left to the system.
    private fun key(service:AppService,action:Int,code:Int) = SystemHost.keyEvent(service,KeyEvent(action,code))

    // Builds an event of [type] whose source node carries [viewId], the id a shortcut is matched
    // by.
    private fun longClick(service:AppService,viewId:String,type:Int = AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) =
        service.onAccessibilityEvent(AccessibilityEvent(type).also {
            Shadow.extract<ShadowAccessibilityRecord>(it).setSourceNode(AccessibilityNodeInfo().apply {viewIdResourceName = viewId})})

    @Test
    fun hardwareKeyLongPressTogglesAndShortPressKeepsItsAction()
    {
        val service = connect {preference__is_back_button_shortcut_enabled = true}
        // The system hands key events only to a service that asks for them.
        assertTrue(service.serviceInfo.flags and FLAG_REQUEST_FILTER_KEY_EVENTS != 0)
        // The DOWN is consumed, so the system does not act on it yet.
        assertTrue(key(service,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK))
        // The long press fires on the shortcut's own thread after the long-press timeout, while the key is held.
        for (i in 1..500) if (shadowOf(app).peekNextStartedService() == null) Thread.sleep(10)
        // Releasing after a long press is also consumed, and it yields one HardBack toggle.
        assertTrue(key(service,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK))
        assertEquals(listOf("HardBack"),toggles(service))
        // A short press is consumed on both edges; the service performs Back in its place, as the
        // last assert shows.
        assertTrue(key(service,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK))
        assertTrue(key(service,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK))
        // Home's shortcut is off: the key is left to the system.
        assertFalse(key(service,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HOME))
        assertFalse(key(service,KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HOME))
        // Past the timeout: the short press's long press was called off.
        Thread.sleep(ViewConfiguration.getLongPressTimeout()+100L)
        assertEquals(emptyList<String>(),toggles(service))
        // Only the long press toggled, and the short press gave exactly one Back, after the
        // toggle.
        assertEquals(listOf(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN,GLOBAL_ACTION_BACK),shadowOf(service).globalActionsPerformed)
    }

    @Test
    fun navigationBarButtonLongClickToggles()
    {
        val service = connect {preference__is_home_button_shortcut_enabled = true}
        // Only a long click on the Home id counts: Back's shortcut is off, and a plain click is
        // ignored.
        longClick(service,"com.android.systemui:id/home")
        assertEquals(listOf("SoftHome"),toggles(service))
        longClick(service,"com.android.systemui:id/back")
        longClick(service,"com.android.systemui:id/home",AccessibilityEvent.TYPE_VIEW_CLICKED)
        assertEquals(emptyList<String>(),toggles(service))
    }

    @Test
    fun customButtonLongClickTogglesUntilRemoved()
    {
        val service = connect()
        ListeningCustomButtonViewIdsPersister.set(app,setOf("com.example:id/button"))
        // Delivers the starts the change queued, so the service is listening for the id before the
        // long click.
        toggles(service)
        longClick(service,"com.example:id/button")
        assertEquals(listOf("SoftCustom"),toggles(service))
        // An empty set ends the listening once its starts are delivered.
        ListeningCustomButtonViewIdsPersister.set(app,emptySet())
        toggles(service)
        longClick(service,"com.example:id/button")
        assertEquals(emptyList<String>(),toggles(service))
    }

    @Test
    fun notificationTogglesOpensAppAndGoesAway()
    {
        val service = connect {preference__is_notification_shortcut_enabled = true}
        // Exactly one notification is showing, and it is ongoing.
        val notification = shadowOf(app.notificationManager).allNotifications.single()
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(Notification.PRIORITY_LOW,notification.priority) // its channel's low importance
        // Tapping its body toggles; its single action opens the settings screen.
        notification.contentIntent.send()
        assertEquals(listOf("Notification"),toggles(service))
        notification.actions.single().actionIntent.send()
        assertEquals(SettingsActivity::class.java.name,shadowOf(app).nextStartedActivity?.component?.className)
        // Switching it off removes the notification, switching it on restores it, and unbinding
        // removes it.
        prefs.preference__is_notification_shortcut_enabled = false
        toggles(service)
        assertEquals(0,shadowOf(app.notificationManager).size())
        prefs.preference__is_notification_shortcut_enabled = true
        toggles(service)
        assertEquals(1,shadowOf(app.notificationManager).size())
        service.onUnbind(null)
        assertEquals(0,shadowOf(app.notificationManager).size())
    }

    @Test
    fun accessibilityButtonTogglesUntilTurnedOff()
    {
        val service = connect {preference__is_accessibility_button_shortcut_enabled = true}
        // The accessibility button is requested only while its shortcut is on.
        assertTrue(service.serviceInfo.flags and FLAG_REQUEST_ACCESSIBILITY_BUTTON != 0)
        shadowOf(service.accessibilityButtonController).performAccessibilityButtonClick()
        assertEquals(listOf("Accessibility"),toggles(service))
        prefs.preference__is_accessibility_button_shortcut_enabled = false
        toggles(service)
        // Off clears only the button's flag.
        assertEquals(FLAG_REQUEST_FILTER_KEY_EVENTS,service.serviceInfo.flags and (FLAG_REQUEST_ACCESSIBILITY_BUTTON or FLAG_REQUEST_FILTER_KEY_EVENTS))
        // Once off, a click on the button no longer toggles.
        shadowOf(service.accessibilityButtonController).performAccessibilityButtonClick()
        assertEquals(emptyList<String>(),toggles(service))
    }

    @Test
    fun launcherShortcutTogglesAndFinishes()
    {
        val service = connect()
        // The activity finishes during setup, and its toggle reaches the service with the Shortcut
        // source.
        assertTrue(Robolectric.buildActivity(ToggleSplitScreenActivity::class.java).setup().get().isFinishing)
        assertEquals(listOf("Shortcut"),toggles(service))
    }
}
