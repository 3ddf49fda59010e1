package com.github.aldano.multiwindow.app.android

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceConnection
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.accessibility.AccessibilityInteractionClient
import com.github.aldano.multiwindow.app.android.service.AppService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Does the system's part for the app under Robolectric, its host here: connects AppService as Android's
 * accessibility manager does, hands it the starts the app sends it, and delivers key events to it.
 */
object SystemHost
{
    val app get() = RuntimeEnvironment.getApplication()

    /** The system's side of an accessibility connection: it keeps the service's info. */
    private class Connection(var info:AccessibilityServiceInfo?):IAccessibilityServiceConnection.Default()
    {
        override fun getServiceInfo() = info
        override fun setServiceInfo(info:AccessibilityServiceInfo?) {this.info = info}
    }

    /** Creates AppService and connects it: serviceInfo from the app's accessibility config, then onServiceConnected. */
    fun connectService():AppService
    {
        val resolveInfo = app.packageManager.queryIntentServices(
            Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.packageName),PackageManager.GET_META_DATA).single()
        val service = Robolectric.setupService(AppService::class.java)
        val connectionId = 42
        ReflectionHelpers.setField(service,"mConnectionId",connectionId)
        AccessibilityInteractionClient.addConnection(connectionId,Connection(AccessibilityServiceInfo(resolveInfo,app)),false)
        ReflectionHelpers.callInstanceMethod<Any>(service,"onServiceConnected")
        return service
    }

    /** Hands every service start the app sent since the last call to the service, and returns their params. */
    fun deliverStarts(service:AppService):List<AppService.Params>
    {
        return generateSequence {shadowOf(app).nextStartedService}
            .filter {it.component?.className == AppService::class.java.name}
            .map {service.onStartCommand(it,0,1); AppService.fromIntent(it)}
            .toList()
    }

    /** A key event as the system's input filter hands it to the service; true when the service consumed it. */
    fun keyEvent(service:AppService,event:KeyEvent):Boolean =
        ReflectionHelpers.callInstanceMethod(service,"onKeyEvent",ReflectionHelpers.ClassParameter.from(KeyEvent::class.java,event))
}
