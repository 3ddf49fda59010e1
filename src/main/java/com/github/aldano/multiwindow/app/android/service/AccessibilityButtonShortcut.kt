/*
 * Ties the system accessibility button to split-screen toggling for as long as this strategy is
 * open. Construction registers the click callback and requests the button, and close undoes both
 * in reverse order.
 */
package com.github.aldano.multiwindow.app.android.service

import android.accessibilityservice.AccessibilityButtonController
import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.TargetApi
import android.os.Build

@TargetApi(Build.VERSION_CODES.O)
class AccessibilityButtonShortcut(val enabled:AppService.Enabled):AppService.LifecycleStrategy
{
    private val accessibilityFlags = AccessibilityServiceInfo.FLAG_REQUEST_ACCESSIBILITY_BUTTON

    private val accessibilityButtonCallback = object:AccessibilityButtonController.AccessibilityButtonCallback()
    {
        override fun onClicked(controller:AccessibilityButtonController?)
        {
            // Each click starts the app service with a split-screen toggle request marked as
            // coming from accessibility.
            AppService.start(
                enabled.appService,
                AppService.Params.ToggleSplitScreenMode(
                    AppService.Params.ToggleSplitScreenMode.Source.Accessibility()))
        }
    }

    init
    {
        enabled.appService.accessibilityButtonController.registerAccessibilityButtonCallback(accessibilityButtonCallback)
        // Setting the request bit with a bitwise or keeps any other flags already set.
        enabled.appService.serviceInfo = enabled.appService.serviceInfo.apply {flags = flags or accessibilityFlags}
    }

    override fun close()
    {
        // Masking with the inverted bit clears only the button request and leaves the other flags
        // unchanged.
        enabled.appService.serviceInfo = enabled.appService.serviceInfo?.apply {flags = flags and accessibilityFlags.inv()}
        enabled.appService.accessibilityButtonController.unregisterAccessibilityButtonCallback(accessibilityButtonCallback)
    }
}
