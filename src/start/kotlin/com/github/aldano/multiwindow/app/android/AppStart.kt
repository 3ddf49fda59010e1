package com.github.aldano.multiwindow.app.android

import android.os.Looper
import androidx.preference.PreferenceFragmentCompat
import com.github.aldano.multiwindow.app.android.activity.AppDrawerLauncherActivity
import com.github.aldano.multiwindow.app.android.activity.SettingsActivity
import com.github.aldano.multiwindow.app.android.service.AppService
import com.github.aldano.multiwindow.app.android.activity.descendants
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (not a test): opens the app from the launcher as a phone would, prints the main settings screen's
 * items, then creates and connects the accessibility service as the system does.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart
{
    @Test
    fun start()
    {
        val launcher = Robolectric.buildActivity(AppDrawerLauncherActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java,shadowOf(launcher).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single()
        println("${settings.title}")
        fragment.preferenceScreen.descendants.filter {it.isVisible}.forEach {println("  ${it.title}: ${it.summary ?: ""}")}

        val service = SystemHost.connectService()
        SystemHost.deliverStarts(service)
        println("AppService connected: ${AppService.getPreferences(service).preference__is_service_enabled_by_os}")
    }
}
