/*
 * Walks the settings screens as a user does: the launcher opens the main screen, rows are tapped
 * through the list's view holders, list choices go through the change listener as the list dialog
 * does, and sub-screens are built from the intents the taps start. Preferences are read back
 * through SettingsFragment and the persisters, and some are written directly to check that
 * summaries follow them. SystemHost connects AppService where the OS would, and hands it the
 * starts the screens send. next() drains the started activities in order, so each call must match
 * the tap that started one.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import com.github.aldano.androidlib.alertdialog.AlertDialogActivity
import com.github.aldano.androidlib.cannotopenlinkdialog.CannotOpenLinkActivity
import com.github.aldano.androidlib.core.getClipboardManager
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.multiwindow.app.android.ListeningCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.SystemHost
import com.github.aldano.multiwindow.app.android.Urls
import com.github.aldano.multiwindow.app.android.persister.EmulateHomePressOnSplitPersister
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister
import com.github.aldano.multiwindow.app.android.persister.HomePressOnSplitDelayPersister
import com.github.aldano.multiwindow.app.android.service.AppService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAccessibilityManager
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/**
 * The settings screens as a user meets them: the launcher opens the main screen, whose rows are tapped (list choices
 * made as the list's dialog makes them) and whose sub-screens are opened from the intents the taps send.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest
{
    private val app = SystemHost.app
    // A getter, so each read sees the preferences as they are at that moment.
    private val prefs get() = SettingsFragment.getPreferences(app)
    private fun s(id:Int) = app.getString(id)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun next() = shadowOf(app).nextStartedActivity

    // idle() after setup lets the fragment lay out its rows before they are clicked or read.
    private fun screen(intent:Intent):PreferenceFragmentCompat =
        Robolectric.buildActivity(SettingsActivity::class.java,intent).setup().get().also {idle()}
            .supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single()

    /** The main screen, opened from the launcher. */
    private fun main() = screen(Robolectric.buildActivity(AppDrawerLauncherActivity::class.java).setup().let {next()})

    // findPreference gives null for a key not on the screen, which is how a removed row is
    // detected.
    private fun PreferenceFragmentCompat.pref(key:Int) = findPreference(s(key))

    /** Taps the preference's row. */
    private fun PreferenceFragmentCompat.click(key:Int)
    {
        val position = (listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(s(key))
        // Scrolling, then idle(), binds a row that starts off screen; without it
        // findViewHolderForAdapterPosition returns null and the !! throws.
        listView.scrollToPosition(position)
        idle()
        listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The second idle() runs work the click posted, such as summary updates and started
        // intents.
        idle()
    }

    /** The sub-screen the row's tap opens. */
    private fun PreferenceFragmentCompat.open(key:Int) = click(key).let {screen(next())}

    /** A choice in the list's dialog. */
    private fun ListPreference.choose(value:String) {if (callChangeListener(value)) this.value = value}

    /** The dialog activity that was started; its button pressed. */
    private fun pressDialogButton() = Robolectric.buildActivity(AlertDialogActivity::class.java,next()).setup().get()
        .window.decorView.touchables.filterIsInstance<Button>().single().performClick()

    @Test
    fun mainScreenSummariesFollowThePreferences()
    {
        val main = main()
        val summary = {key:Int -> main.pref(key).summary.toString()}
        val keys = R.string.preference__long_press_on_keys__key
        assertEquals(s(R.string.app__title),main.activity!!.title)
        // Every preference on the main screen, nested ones included, has a title.
        assertTrue(main.preferenceScreen.descendants.all {!it.title.isNullOrEmpty()})
        // By default only the overview key is on.
        assertEquals("Overview",summary(keys))
        // Written straight to the default shared preferences; the open screen's summary follows
        // without being rebuilt.
        val mutable = UserPreferences.Mutable(app,app.getDefaultSharedPreferences())
        mutable.preference__is_back_button_shortcut_enabled = true
        mutable.preference__is_home_button_shortcut_enabled = true
        ListeningCustomButtonViewIdsPersister.set(app,setOf("a:id/b"))
        // The order is fixed as Back, Home, Overview, and Custom buttons appears once any custom
        // id is listened to.
        assertEquals("Back, Home, Overview, Custom buttons",summary(keys))
        mutable.preference__is_back_button_shortcut_enabled = false
        mutable.preference__is_home_button_shortcut_enabled = false
        mutable.preference__is_overview_button_shortcut_enabled = false
        ListeningCustomButtonViewIdsPersister.set(app,setOf())
        // With every key off and no custom ids the summary is "Disabled".
        assertEquals("Disabled",summary(keys))

        val button = R.string.preference__is_accessibility_button_shortcut_enabled__preference_screen__key
        val notification = R.string.preference__is_notification_shortcut_enabled__preference_screen__key
        val floating = R.string.preference__is_floating_button_shortcut_enabled__preference_screen__key
        assertEquals(listOf("Off","Off","Off"),listOf(summary(button),summary(notification),summary(floating)))
        mutable.preference__is_accessibility_button_shortcut_enabled = true
        mutable.preference__is_notification_shortcut_enabled = true
        FloatingButtonPersister.set(app,FloatingButtonPersister.Value.TAP_TO_TOGGLE)
        assertEquals(listOf("On","On","Tap to toggle"),listOf(summary(button),summary(notification),summary(floating)))
    }

    @Test
    fun samsungWarningOnlyOnSamsungAndAccessibilityButtonOnlyWhereSupported()
    {
        val warning = R.string.preference__samsung_warning__key
        val button = R.string.preference__is_accessibility_button_shortcut_enabled__preference_screen__key
        main().run {assertFalse(pref(warning).isVisible); assertTrue(pref(button).isVisible)}
        // A main screen built after these changes shows the warning and drops the accessibility
        // button row altogether, so it is null rather than hidden.
        ShadowBuild.setManufacturer("samsung")
        ShadowAccessibilityManager.setAccessibilityButtonSupported(false)
        main().run {assertTrue(pref(warning).isVisible); assertNull(pref(button))}
    }

    @Test
    fun serviceSwitchGuidesWhileTheOsHasItOffAndTogglesTheUsersFlagWhileOn()
    {
        val main = main()
        val switch = main.pref(R.string.preference__is_service_enabled_by_user__key) as SwitchPreference
        // While the OS has the service off, the tap stores the user's flag and the open-settings
        // flag but leaves the switch unchecked, and a guide dialog is started.
        main.click(R.string.preference__is_service_enabled_by_user__key)
        assertTrue(prefs.preference__is_service_enabled_by_user)
        assertTrue(prefs.preference__should_open_settings_app_on_next_service_enabled_by_os)
        assertFalse(switch.isChecked)
        pressDialogButton()
        // The dialog's button opens the accessibility settings and shows its toast.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,next().action)
        assertEquals(s(R.string.activity__guide_dialog__toast),ShadowToast.getTextOfLatestToast())

        // no accessibility settings on this device: the main settings instead
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_SETTINGS),
            ResolveInfo().apply {activityInfo = ActivityInfo().apply {packageName = "android"; name = "Settings"}})
        main.click(R.string.preference__is_service_enabled_by_user__key)
        pressDialogButton()
        assertEquals(Settings.ACTION_SETTINGS,next().action)
        assertEquals(s(R.string.activity__guide_dialog__fallback_toast_2),ShadowToast.getTextOfLatestToast())
        // Turned off so later starts are no longer checked for a resolving activity.
        shadowOf(app).checkActivities(false)

        // the OS turns the service on: the switch follows the user's flag
        SystemHost.connectService()
        idle()
        assertTrue(switch.isChecked)
        main.click(R.string.preference__is_service_enabled_by_user__key)
        assertFalse(prefs.preference__is_service_enabled_by_user)
        assertFalse(switch.isChecked)
        main.click(R.string.preference__is_service_enabled_by_user__key)
        assertTrue(prefs.preference__is_service_enabled_by_user)
        assertTrue(switch.isChecked)
    }

    @Test
    fun vibrationOffersNoneAndEachDurationAndStoresTheChoice()
    {
        val list = main().pref(R.string.preference__activation_vibration__key) as ListPreference
        // The default summary is "5 ms"; entry value 4 is the 50 ms choice.
        assertEquals(listOf("No vibration","1 ms","5 ms","10 ms","50 ms","100 ms","500 ms","1000 ms"),list.entries.map {it.toString()})
        assertEquals("5 ms",list.summary)
        list.choose(list.entryValues[4].toString())
        // The stored string is read back as the Vibrate50 option.
        assertTrue(prefs.preference__activation_vibration is UserPreferences.VibrationOption.Vibrate.Vibrate50)
        assertEquals("50 ms",list.summary)
    }

    @Test
    fun longPressKeysScreenStoresTheKeysAndOpensCustomButtonsAndTheDelaysSettings()
    {
        val main = main()
        // Tapping the row starts the sub-screen's intent, from which the keys screen is built.
        val keys = main.open(R.string.preference__long_press_on_keys__key)
        keys.click(R.string.preference__is_back_button_shortcut_enabled__key)
        keys.click(R.string.preference__is_home_button_shortcut_enabled__key)
        keys.click(R.string.preference__is_overview_button_shortcut_enabled__key)
        assertTrue(prefs.preference__is_back_button_shortcut_enabled)
        assertTrue(prefs.preference__is_home_button_shortcut_enabled)
        assertFalse(prefs.preference__is_overview_button_shortcut_enabled)
        // Overview was on by default, so three taps give back and home on and overview off, and
        // the main summary follows.
        assertEquals("Back, Home",main.pref(R.string.preference__long_press_on_keys__key).summary)
        keys.click(R.string.preference__custom_trigger_button__key)
        assertEquals(CustomButtonListActivity::class.java.name,next().component!!.className)
        // The touch-and-hold delay row opens a guide dialog whose button leads to the
        // accessibility settings.
        keys.click(R.string.preference__touch_and_hold_delay__key)
        pressDialogButton()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,next().action)
    }

    @Test
    fun accessibilityButtonAndNotificationScreensStoreTheirSwitch()
    {
        val main = main()
        val button = R.string.preference__is_accessibility_button_shortcut_enabled__preference_screen__key
        val notification = R.string.preference__is_notification_shortcut_enabled__preference_screen__key
        main.open(button).click(R.string.preference__is_accessibility_button_shortcut_enabled__key)
        assertTrue(prefs.preference__is_accessibility_button_shortcut_enabled)
        // Taken before the tap so the stored time can be bounded on both sides.
        val before = System.currentTimeMillis()
        main.open(notification).click(R.string.preference__is_notification_shortcut_enabled__key)
        assertTrue(prefs.preference__is_notification_shortcut_enabled)
        val time = NotificationShortcutSettingsFragment.getPreferences(app).preference__is_notification_shortcut_enabled_time.millisSince1970
        assertTrue(time in before..System.currentTimeMillis())
        assertEquals(listOf("On","On"),listOf(main.pref(button).summary,main.pref(notification).summary))
    }

    @Test
    fun floatingButtonScreenStoresTheMode()
    {
        val main = main()
        val key = R.string.preference__is_floating_button_shortcut_enabled__preference_screen__key
        val list = main.open(key).pref(R.string.preference__floating_button_mode__key) as ListPreference
        assertEquals(listOf("Off","Tap to toggle","Touch and hold to toggle"),list.entries.map {it.toString()})
        // A choice is made by the enum's name, which is the list's stored value.
        list.choose(FloatingButtonPersister.Value.LONG_PRESS_TO_TOGGLE.name)
        assertEquals(FloatingButtonPersister.Value.LONG_PRESS_TO_TOGGLE,FloatingButtonPersister[app])
        assertEquals("Touch and hold to toggle",list.summary)
        // The main screen's row summary follows the sub-screen's choice.
        assertEquals("Touch and hold to toggle",main.pref(key).summary)
    }

    @Test
    fun moreSettingsStoreThroughTheServiceAndThePersistersAndHideTheIcon()
    {
        val more = main().open(R.string.preference__more_settings__key)
        val service = SystemHost.connectService()
        val troubleshooting = more.pref(R.string.preference__troubleshooting_features__key) as SwitchPreference
        assertTrue(troubleshooting.isChecked)
        // The tap sends AppService a start; only after deliverStarts hands it over is the
        // service's preference false and the switch unchecked.
        more.click(R.string.preference__troubleshooting_features__key)
        SystemHost.deliverStarts(service)
        assertFalse(AppService.getPreferences(app).preference__should_show_troubleshooting_notification)
        assertFalse(troubleshooting.isChecked)

        val emulate = more.pref(R.string.preference__emulate_home_press__key) as ListPreference
        val delay = more.pref(R.string.preference__emulate_home_press_delay__key) as ListPreference
        // The delay list is disabled while home-press emulation is off, and enabled once it is
        // "UPON_TOGGLE_ON".
        assertFalse(delay.isEnabled)
        emulate.choose("UPON_TOGGLE_ON")
        assertEquals(EmulateHomePressOnSplitPersister.Value.UPON_TOGGLE_ON,EmulateHomePressOnSplitPersister[app])
        assertTrue(delay.isEnabled)
        // The stored "300" is read as a duration of 300 ms and shown as "300 ms".
        delay.choose("300")
        assertEquals(300L,HomePressOnSplitDelayPersister[app].millis)
        assertEquals("300 ms",delay.summary)

        // Hiding the icon disables the launcher activity's component and shows a toast.
        more.click(R.string.preference__hide_app_icon__key)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app,AppDrawerLauncherActivity::class.java)))
        assertEquals(s(R.string.preference__hide_app_icon__toast),ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksAndActionsStartTheirIntents()
    {
        val main = main()
        val service = SystemHost.connectService()
        // Drains the starts sent so far, so the later call hands the service only what the taps
        // below send.
        SystemHost.deliverStarts(service)
        fun tap(key:Int) = main.click(key).let {next()}
        fun link(key:Int) = tap(key).run {assertEquals(Intent.ACTION_VIEW,action); dataString}

        // The quick-settings tap reaches the service, which performs the global action; the store
        // listing tap starts the activity that the next() below reads.
        main.click(R.string.preference__quick_setting_tile__preference_screen__key)
        main.click(R.string.preference__play_store_listing__key)
        SystemHost.deliverStarts(service)
        assertEquals(listOf(GLOBAL_ACTION_QUICK_SETTINGS),shadowOf(service).globalActionsPerformed)
        assertEquals(Urls.playStore(app),next().dataString)
        // Share starts a chooser that wraps ACTION_SEND in EXTRA_INTENT, with the store link as
        // its text.
        val share = tap(R.string.preference__share__key).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND,share.action)
        assertEquals(Urls.playStore(app),share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Urls.moreApps(app),link(R.string.preference__more_apps__key))
        assertEquals(Urls.officialSite(Urls.OfficialSitePage.HOME),link(R.string.preference__faq__key))
        assertEquals(Urls.officialSite(Urls.OfficialSitePage.FORCE_SPLIT_SCREEN),link(R.string.preference__force_split_screen__key))
        assertEquals(Urls.reddit(app),link(R.string.preference__forums__key))
        assertEquals(Urls.discord(app),link(R.string.preference__chat__key))
        assertEquals(Urls.officialSite(Urls.OfficialSitePage.PRIVACY_POLICY),link(R.string.pref__privacy_policy__key))
        ShadowBuild.setManufacturer("Acme")
        // Feedback is also wrapped in a chooser; its mail body includes the manufacturer set just
        // above.
        val mail = tap(R.string.preference__feedback__key).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The mail intent's data carries the feedback address as its scheme-specific part.
        assertEquals(s(R.string.preference__feedback__email),mail.data!!.schemeSpecificPart)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("manufacturer: Acme"))
        // Tapping the version row copies the version text to the clipboard.
        main.click(R.string.preference__version__key)
        assertEquals("2.14.0 (eceb48d)",app.getClipboardManager().primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun aLinkNoAppCanOpenShowsTheCannotOpenLinkScreen()
    {
        val main = main()
        // No activity is registered for the forums link, so the tap falls back to
        // CannotOpenLinkActivity carrying that url.
        shadowOf(app).checkActivities(true)
        main.click(R.string.preference__forums__key)
        val intent = next()
        assertEquals(CannotOpenLinkActivity::class.java.name,intent.component!!.className)
        assertEquals(Urls.reddit(app),CannotOpenLinkActivity.fromIntent(intent).url)
    }
}
