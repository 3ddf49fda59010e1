package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityEvent
import com.github.aldano.multiwindow.app.android.service.AppService.Params.ToggleSplitScreenMode.Source.Navigation
import com.github.aldano.multiwindow.app.android.service.AppService.Params.ToggleSplitScreenMode.Source.Navigation.Ware

/**
 * A long click on the view with [viewId] (its full resource name, as CustomButtonAddActivity
 * records it) toggles split screen; the click itself is left to the view.
 */
abstract class SoftwareSystemButtonShortcut(
    val appService:AppService,
    private val viewId:String,
    private val source:Navigation)
    :AppService.LifecycleStrategy
{
    override fun onAccessibilityEvent(event:AccessibilityEvent)
    {
        if (event.eventType != AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) return
        if (event.source?.viewIdResourceName != viewId) return
        AppService.start(appService,AppService.Params.ToggleSplitScreenMode(source))
    }

    override fun close()
    {
    }

    // The navigation bar's buttons, by their view ids in System UI.
    class OverviewButtonShortcut(appService:AppService):SoftwareSystemButtonShortcut(
        appService,"com.android.systemui:id/recent_apps",Navigation.Overview(Ware.Soft()))

    class HomeButtonShortcut(appService:AppService):SoftwareSystemButtonShortcut(
        appService,"com.android.systemui:id/home",Navigation.Home(Ware.Soft()))

    class BackButtonShortcut(appService:AppService):SoftwareSystemButtonShortcut(
        appService,"com.android.systemui:id/back",Navigation.Back(Ware.Soft()))

    class CustomButtonShortcut(appService:AppService,viewId:String):SoftwareSystemButtonShortcut(
        appService,viewId,Navigation.Custom(viewId,Ware.Soft()))
}
