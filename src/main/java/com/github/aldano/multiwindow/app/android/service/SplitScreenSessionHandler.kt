package com.github.aldano.multiwindow.app.android.service

import android.content.Context

import com.github.aldano.androidlib.core.DoLog
import com.github.aldano.lib.optional.Opt
import com.github.aldano.lib.prop.getNullableValue
import com.github.aldano.lib.prop.RaiiProp
import com.github.aldano.lib.prop.setValue
import com.github.aldano.multiwindow.app.android.WindowInfo
import com.github.aldano.multiwindow.app.android.persister.EmulateHomePressOnSplitPersister

import java.io.Closeable

class SplitScreenSessionHandler:Closeable, DoLog
{
    // Holds at most one request session and starts empty, so window changes and timeouts before
    // any request do nothing.
    private val splitScreenRequestSession = RaiiProp<SplitScreenRequestSession>(Opt.of())

    fun onSplitRequested(context:Context,accessibilityServiceController:AccessibilityServiceController)
    {
        // A new request replaces any running session; the replaced one is no longer reachable and
        // never reports success or failure.
        splitScreenRequestSession setValue {Opt.of(SplitScreenRequestSession(context,accessibilityServiceController))}
    }

    fun onWindowChanged(context:Context,accessibilityServiceController:AccessibilityServiceController)
    {
        splitScreenRequestSession.getNullableValue()?.onWindowChanged(context,accessibilityServiceController)
    }

    fun onTimeout(accessibilityServiceController:AccessibilityServiceController,source:AppService.Params.ToggleSplitScreenMode.Source)
    {
        // The result is reported first, while the session is still reachable through the prop.
        splitScreenRequestSession.getNullableValue()?.close(accessibilityServiceController,source)
        splitScreenRequestSession.close()
    }

    override fun close()
    {
    }

    private class SplitScreenRequestSession(context:Context,accessibilityServiceController:AccessibilityServiceController):Closeable,DoLog
    {
        // list of windows pre-split.
        val preSplitWindows = accessibilityServiceController.windowInfo

        // home button presser during split-screen session.
        val homePresser:HomePresser = when(EmulateHomePressOnSplitPersister.get(context))
        {
            EmulateHomePressOnSplitPersister.Value.OFF -> NoopHomePresser()
            EmulateHomePressOnSplitPersister.Value.UPON_TOGGLE_ON -> PressHomeOnSplit()
            EmulateHomePressOnSplitPersister.Value.UPON_TOGGLE_ON_DETECTED -> PressHomeOnSplitDetected()
        }

        // whether split-screen was successful
        var wasAbleToSplitScreen = false
        // Uses the snapshot taken before the toggle, so it reflects the state before this request.
        val wasInSplitScreenMode get() = preSplitWindows.any {it.type == WindowInfo.WindowType.SPLIT_SCREEN_DIVIDER}

        // Runs after the property initializers, so preSplitWindows is captured before
        // splitScreen() changes the windows.
        init
        {
            // toggle split-screen
            accessibilityServiceController.splitScreen()

            // if already in split-screen mode, then don't notify the home presser.
            if (!wasInSplitScreenMode)
            {
                homePresser.onToggleOnStart(accessibilityServiceController)
            }
        }

        fun onWindowChanged(context:Context,accessibilityServiceController:AccessibilityServiceController)
        {
            // get app window ids that were opened before the split session initiated
            val preSplitWindowsAppIds = preSplitWindows
                .filter {it.type == WindowInfo.WindowType.APPLICATION}
                .map {it.id}
                .toSet()

            // get currently opened app windows' ids.
            val postSplitWindows = accessibilityServiceController.windowInfo
            val postSplitAppWindowsAppIds = postSplitWindows
                .filter {it.type == WindowInfo.WindowType.APPLICATION}
                .map {it.id}
                .toSet()

            // detect when device was able to split-screen
            val deviceInSplitScreenMode =
                postSplitWindows.any {it.type == WindowInfo.WindowType.SPLIT_SCREEN_DIVIDER}
            // True on any change in the set of app window ids, so a split can be detected even
            // when no divider window is listed.
            val preAndPostSplitWindowIdsAsymmetricDifference =
                postSplitAppWindowsAppIds != preSplitWindowsAppIds
            val deviceAbleToSplitScreen =
                deviceInSplitScreenMode || preAndPostSplitWindowIdsAsymmetricDifference

            // if was not in split-screen mode previously, have not yet registered that the device
            // entered split-screen mode, but... the device is in split-screen mode; notify the
            // home presser.
            if (!wasInSplitScreenMode && !wasAbleToSplitScreen && deviceAbleToSplitScreen)
            {
                // Set once, so onToggleOnDetected fires at most once per session, and never when
                // the device was already split.
                wasAbleToSplitScreen = true
                homePresser.onToggleOnDetected(accessibilityServiceController)
            }
        }

        fun close(accessibilityServiceController:SplitScreenSessionHandler.AccessibilityServiceController,source:AppService.Params.ToggleSplitScreenMode.Source)
        {
            // if was not in split-screen mode previously, but haven't been able to split
            // screen yet, then split-screen failed.
            if (!wasInSplitScreenMode && !wasAbleToSplitScreen)
            {
                // Reaching here means no window change after the toggle showed a split.
                accessibilityServiceController.onSplitScreenFailure(source)
            }

            // if... the device was confirmed to have successfully split-screened before, or
            // was already in split-screen mode, then report that split-screen is successful.
            else if (!wasInSplitScreenMode && wasAbleToSplitScreen || wasInSplitScreenMode)
            {
                accessibilityServiceController.onSplitScreenSuccess(source)
            }
        }

        override fun close()
        {
        }
    }

    interface HomePresser
    {
        // Both hooks default to no-ops, so each implementation overrides only the moment it acts
        // on.
        fun onToggleOnStart(accessibilityServiceController:AccessibilityServiceController) {}
        fun onToggleOnDetected(accessibilityServiceController:AccessibilityServiceController) {}
    }

    class PressHomeOnSplit:HomePresser
    {
        override fun onToggleOnStart(accessibilityServiceController:AccessibilityServiceController)
        {
            // press the home button
            accessibilityServiceController.pressHomeButton()
        }
    }

    class PressHomeOnSplitDetected:HomePresser
    {
        override fun onToggleOnDetected(accessibilityServiceController:AccessibilityServiceController)
        {
            accessibilityServiceController.pressHomeButton()
        }
    }

    class NoopHomePresser:HomePresser

    interface AccessibilityServiceController
    {
        val windowInfo:List<WindowInfo>
        fun pressHomeButton()
        fun splitScreen()
        fun onSplitScreenFailure(source:AppService.Params.ToggleSplitScreenMode.Source)
        fun onSplitScreenSuccess(source:AppService.Params.ToggleSplitScreenMode.Source)
    }
}
