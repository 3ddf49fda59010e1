/*
 * One-shot touch action that asks AppService to toggle split-screen mode, tagging the request as
 * coming from the floating button.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.View
import com.github.aldano.androidlib.touchlisteners.TouchHandler

internal class AppServiceEnabledToggleSplitScreenModeAction(
    private val outer:FloatingButtonUpdater):TouchHandler.OneShotAction
{
    override fun doAction(v:View)
    {
        // The toggle is sent as a service start request rather than performed here.
        AppService.start(
            outer.enabled.appService,
            AppService.Params.ToggleSplitScreenMode(
                AppService.Params.ToggleSplitScreenMode.Source.FloatingButton()))
    }
}
