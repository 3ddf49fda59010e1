/*
 * Forwards window-change accessibility events to the split screen session handler, passing the
 * service and its accessibility controller taken from enabled.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityEvent

class DelegateToSplitScreenSessionHandler(
    val splitScreenSessionHandler:SplitScreenSessionHandler,
    val enabled:AppService.Enabled)
    :AppService.LifecycleStrategy
{
    override fun onAccessibilityEvent(event:AccessibilityEvent)
    {
        // Only TYPE_WINDOWS_CHANGED is acted on; every other event type falls through and is
        // ignored.
        when (event.eventType)
        {
            AccessibilityEvent.TYPE_WINDOWS_CHANGED ->
            {
                splitScreenSessionHandler.onWindowChanged(
                    enabled.appService,
                    enabled.created.accessibilityServiceController)
            }
        }
    }

    // Both fields are passed in rather than created here, so closing has nothing to release.
    override fun close()
    {
        // do nothing
    }
}
