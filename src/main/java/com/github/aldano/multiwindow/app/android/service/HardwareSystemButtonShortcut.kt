package com.github.aldano.multiwindow.app.android.service

import android.accessibilityservice.AccessibilityService
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.github.aldano.multiwindow.app.android.service.AppService.Params.ToggleSplitScreenMode.Source.Navigation
import com.github.aldano.multiwindow.app.android.service.AppService.Params.ToggleSplitScreenMode.Source.Navigation.Ware

import org.joda.time.Duration

/**
 * Takes over one key: held for the long-press timeout it toggles split screen (at the timeout,
 * while still held); released sooner, the key's own action is performed as a global action.
 */
abstract class HardwareSystemButtonShortcut(
    val enabled:AppService.Enabled,
    private val keyCode:Int,
    private val globalAction:Int,
    private val source:Navigation)
    :AppService.LifecycleStrategy
{
    // The long press of the key that is down now, if any.
    private var longPress:DelayedAction? = null

    override fun onKeyEvent(event:KeyEvent):Boolean
    {
        if (event.keyCode != keyCode) return false
        when (event.action)
        {
            // Repeats of a held key only keep it consumed.
            KeyEvent.ACTION_DOWN -> if (event.repeatCount == 0)
            {
                longPress?.cancel()
                longPress = DelayedAction(Duration.millis(ViewConfiguration.getLongPressTimeout().toLong()))
                {
                    AppService.start(enabled.appService,AppService.Params.ToggleSplitScreenMode(source))
                }
            }
            KeyEvent.ACTION_UP ->
            {
                // An up whose down this shortcut never saw is left to the system.
                val longPress = longPress ?: return false
                this.longPress = null
                // After cancel, wasActionScheduled tells for good whether the long press fired.
                longPress.cancel()
                if (!longPress.wasActionScheduled) enabled.appService.performGlobalAction(globalAction)
            }
        }
        return true
    }

    override fun close()
    {
        longPress?.cancel()
    }

    class OverviewButtonShortcut(enabled:AppService.Enabled):HardwareSystemButtonShortcut(
        enabled,KeyEvent.KEYCODE_APP_SWITCH,AccessibilityService.GLOBAL_ACTION_RECENTS,Navigation.Overview(Ware.Hard()))

    class HomeButtonShortcut(enabled:AppService.Enabled):HardwareSystemButtonShortcut(
        enabled,KeyEvent.KEYCODE_HOME,AccessibilityService.GLOBAL_ACTION_HOME,Navigation.Home(Ware.Hard()))

    class BackButtonShortcut(enabled:AppService.Enabled):HardwareSystemButtonShortcut(
        enabled,KeyEvent.KEYCODE_BACK,AccessibilityService.GLOBAL_ACTION_BACK,Navigation.Back(Ware.Hard()))
}
