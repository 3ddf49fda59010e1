package com.github.aldano.multiwindow.app.android.activity

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.accessibility.AccessibilityManager

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference

import com.github.aldano.androidlib.core.DoLog
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.multiwindow.app.android.BillingClientFacade
import com.github.aldano.multiwindow.app.android.ListeningCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.RaiiInstanceManager
import com.github.aldano.multiwindow.app.android.map
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister
import com.github.aldano.multiwindow.app.android.service.AppService
import com.github.aldano.multiwindow.app.android.service.OsPreferences
import com.github.aldano.lib.prop.listen

import java.io.Closeable
import java.util.Stack

class SettingsFragment:PreferenceFragmentCompat()
{
    private val createdRaiiInstanceManager = RaiiInstanceManager<Created>()
    private val resumedRaiiInstanceManager = RaiiInstanceManager<Resumed>()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
    {
        // Created is built here and closed in onDestroy.
        createdRaiiInstanceManager.open {Created(this)}
    }

    override fun onDestroy()
    {
        // Listeners and billing are released before the fragment is torn down.
        createdRaiiInstanceManager.close()
        super.onDestroy()
    }

    override fun onResume()
    {
        super.onResume()
        // Created must already exist here, which relies on onCreatePreferences having run before
        // the first onResume; otherwise the !! throws.
        resumedRaiiInstanceManager.open {Resumed(createdRaiiInstanceManager.raiiObject!!)}
    }

    override fun onPause()
    {
        // Resumed is closed before super.onPause(), mirroring onResume, where it is opened after
        // super.onResume().
        resumedRaiiInstanceManager.close()
        super.onPause()
    }

    /**
     * Everything that lives from onCreatePreferences until onDestroy: item bindings, listeners,
     * billing and preference objects, all released in close().
     */
    class Created(val fragment:SettingsFragment):Closeable,DoLog
    {
        // The fragment must be attached when Created is built, or the !! throws.
        private var context:Context = fragment.context!!

        var userPreferences:UserPreferences.Mutable = getMutablePreferences(context)

        val osPreferences:OsPreferences = AppService.getPreferences(context)

        private val billingClient = BillingClientFacade(context)

        private val thingsToClose = Stack<Closeable>()

        // Always the first handler, so any user preference change restarts the service before
        // summaries are refreshed.
        val onUserPreferencesChangedHandlers = mutableListOf<() -> Unit>(
            {AppService.start(context,AppService.Params.RestartService())})

        val onOsPreferencesChangedHandlers = mutableListOf<() -> Unit>()

        init {
            fragment.addPreferencesFromResource(R.xml.preferences__app)

            run {
                // opens the given settings screen on click and refreshes the summary whenever the user preferences change
                val bindSettingsTo:(Preference,SettingsActivity.Params,()->String) -> Preference = PreferenceConfigurer(this)
                val getStringCompat = {id:Int -> context.getStringCompat(id)}
                // Maps a flag to the localized "on" or "off" string.
                val toHumanString = {isEnabled:Boolean -> context.getStringCompat(isEnabled.map {R.string.on} ?: R.string.off)}

                // populate custom buttons shortcut preference item
                bindSettingsTo(fragment.findPreference(context.getStringCompat(R.string.preference__long_press_on_keys__key)),SettingsActivity.Params.LongPressOnKeyShortcutSettings()) {
                    // Disabled keys map to null and are filtered out; the order is back, home,
                    // overview, custom button.
                    val selectedNavigationKeys = listOf(
                        userPreferences.preference__is_back_button_shortcut_enabled.map {R.string.activity__settings__back_key},
                        userPreferences.preference__is_home_button_shortcut_enabled.map {R.string.activity__settings__home_key},
                        userPreferences.preference__is_overview_button_shortcut_enabled.map {R.string.activity__settings__overview_key},
                        ListeningCustomButtonViewIdsPersister[context].isNotEmpty().map {R.string.activity__settings__custom_button})
                        .filterNotNull()
                        .map {getStringCompat(it)}
                    // With no keys selected the summary reads as disabled. Otherwise the labels
                    // are joined, e.g. back and home enabled gives the back label, the separator,
                    // then the home label.
                    when (selectedNavigationKeys.isEmpty())
                    {
                        true -> getStringCompat(R.string.activity__settings__disabled)
                        false -> selectedNavigationKeys.joinToString(getStringCompat(R.string.activity__settings__comma_separator))
                    }
                }

                // populate accessibility button shortcut preference item
                val accessibilityPreference = bindSettingsTo(fragment.findPreference(context.getStringCompat(R.string.preference__is_accessibility_button_shortcut_enabled__preference_screen__key)),SettingsActivity.Params.AccessibilityButtonShortcutSettings()) {
                    toHumanString(userPreferences.preference__is_accessibility_button_shortcut_enabled)
                }
                // removePreference only works on the direct parent, so every group is searched,
                // including the screen itself. The !! throws if the item has no parent group.
                val containingPreferenceGroup = (fragment.preferenceScreen.descendants + fragment.preferenceScreen)
                    .filterIsInstance<PreferenceGroup>()
                    .firstOrNull {it.children.contains(accessibilityPreference)}!!

                // if the device's SDK version does not support accessibility button,
                // then don't show the accessibility button preference item
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 || !AccessibilityManager.isAccessibilityButtonSupported())
                {
                    // check throws IllegalStateException if the item was not removed.
                    check(containingPreferenceGroup.removePreference(accessibilityPreference))
                }

                // populate notification shortcut preference item
                bindSettingsTo(fragment.findPreference(context.getStringCompat(R.string.preference__is_notification_shortcut_enabled__preference_screen__key)),SettingsActivity.Params.NotificationShortcutSettings()) {
                    toHumanString(userPreferences.preference__is_notification_shortcut_enabled)
                }
            }

            // populate samsung warning preference item
            fragment.findPreference(context.getStringCompat(R.string.preference__samsung_warning__key)).apply {
                // Exact, case-sensitive comparison with the manufacturer string.
                isVisible = Build.MANUFACTURER=="samsung"
            }

            // populate floating button preference item
            fragment.findPreference(context.getStringCompat(R.string.preference__is_floating_button_shortcut_enabled__preference_screen__key)).also {preference ->
                preference.onPreferenceClickListener = FloatingButtonShortcutClickListener(preference)
                // The returned Closeable is kept so close() stops this listener.
                thingsToClose += listen(
                    listOf(FloatingButtonPersister),FloatingButtonSummaryUpdater(preference))
            }
            // populate service enabled preference item
            (fragment.findPreference(context.getStringCompat(R.string.preference__is_service_enabled_by_user__key)) as SwitchPreference).also {preference ->
                // Checked only while the user's flag and the OS agree; either side changing
                // re-syncs it.
                onOsPreferencesChangedHandlers += ServiceSwitchSync(preference,this)
                onUserPreferencesChangedHandlers += ServiceSwitchSync(preference,this)
                // While the OS has the service off, a tap records the user's wish and shows the
                // guide dialog, and the switch does not flip itself.
                preference.onPreferenceChangeListener = ServiceEnabledChangeListener(preference,this)
                // Asks the service to refresh the OS-enabled state so the switch can be updated
                // through the OS preference listeners.
                AppService.start(preference.context,AppService.Params.UpdateIsServiceEnabledByOs())
            }

            // populate vibration preference item
            (fragment.findPreference(context.getStringCompat(R.string.preference__activation_vibration__key)) as ListPreference).also {preference ->
                val vibrationOptions = listOf(
                    UserPreferences.VibrationOption.None(),
                    UserPreferences.VibrationOption.Vibrate.Vibrate1(),
                    UserPreferences.VibrationOption.Vibrate.Vibrate5(),
                    UserPreferences.VibrationOption.Vibrate.Vibrate10(),
                    UserPreferences.VibrationOption.Vibrate.Vibrate50(),
                    UserPreferences.VibrationOption.Vibrate.Vibrate100(),
                    UserPreferences.VibrationOption.Vibrate.Vibrate500(),
                    UserPreferences.VibrationOption.Vibrate.Vibrate1000())
                    .associateBy {it::class.qualifiedName!!}
                // associateBy keeps insertion order, so each label lines up with its key in
                // entryValues.
                preference.entries = vibrationOptions.values.map {
                    when(it)
                    {
                        is UserPreferences.VibrationOption.None -> preference.context.getStringCompat(R.string.activity__settings__vibration_option_none)
                        is UserPreferences.VibrationOption.Vibrate -> preference.context.getStringCompat(R.string.activity__settings__vibration_option_some,it.duration.millis.toString())
                    }
                }.toTypedArray()
                preference.entryValues = vibrationOptions.keys.toTypedArray()
                preference.onPreferenceChangeListener = VibrationOptionChangeListener(vibrationOptions,this)
                // Selects the entry whose key is the class name of the stored option.
                onUserPreferencesChangedHandlers += VibrationValueSync(preference,this)
            }

            // populate quick settings tile preference item
            fragment.findPreference(context.getStringCompat(R.string.preference__quick_setting_tile__preference_screen__key)).also {preference ->
                preference.onPreferenceClickListener = OpenQuickSettingTilesClickListener(preference)
            }

            // populate donate/upgrade item
            fragment.findPreference(context.getStringCompat(R.string.preference__donate__key)).also {preference ->
                // The title shows the pro version's price once the listings load.
                billingClient.doWhenListingsLoaded(PriceTitleCallback(preference))
                // Disabled once the pro version is purchased.
                thingsToClose += listen(
                    listOf(BillingClientFacade.proVersionPurchased),ProVersionEnabledCallback(preference))
                preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    // The purchase flow is launched with the fragment's context cast to Activity.
                    billingClient.buy(context as Activity,BillingClientFacade.SKU__PRO_VERSION)
                    true
                }
            }

            // populate share item
            fragment.findPreference(context.getStringCompat(R.string.preference__share__key)).also {preference ->
                preference.onPreferenceClickListener = PlayStoreShareClickListener(preference,this)
            }

            // populate more apps item
            fragment.findPreference(context.getStringCompat(R.string.preference__more_apps__key)).also {preference ->
                preference.onPreferenceClickListener = MoreAppsClickListener(preference)
            }

            // populate play store listing item
            fragment.findPreference(context.getStringCompat(R.string.preference__play_store_listing__key)).also {preference ->
                preference.onPreferenceClickListener = OpenStoreListingClickListener(preference)
            }

            // populate FAQ item
            fragment.findPreference(context.getStringCompat(R.string.preference__faq__key)).also {preference ->
                preference.onPreferenceClickListener = OfficialSiteHomeClickListener(preference)
            }

            // populate force split screen item
            fragment.findPreference(context.getStringCompat(R.string.preference__force_split_screen__key)).also {preference ->
                preference.onPreferenceClickListener = OfficialSiteForceSplitScreenClickListener(preference)
            }

            // populate forum item
            fragment.findPreference(context.getStringCompat(R.string.preference__forums__key)).also {preference ->
                preference.onPreferenceClickListener = RedditClickListener(preference)
            }

            // populate chat item
            fragment.findPreference(context.getStringCompat(R.string.preference__chat__key)).also {preference ->
                preference.onPreferenceClickListener = DiscordClickListener(preference)
            }

            // populate more settings item
            fragment.findPreference(context.getStringCompat(R.string.preference__more_settings__key)).also {preference ->
                preference.onPreferenceClickListener = MoreSettingsClickListener(preference)
            }

            // populate feedback item
            fragment.findPreference(context.getStringCompat(R.string.preference__feedback__key)).also {preference ->
                preference.onPreferenceClickListener = FeedbackClickListener(preference)
            }

            // populate privacy policy
            fragment.findPreference(context.getStringCompat(R.string.pref__privacy_policy__key)).also {preference ->
                preference.onPreferenceClickListener = PrivacyPolicyClickListener(preference)
            }

            // populate version item
            fragment.findPreference(context.getStringCompat(R.string.preference__version__key)).also {preference ->
                preference.summary = "2.14.0 (eceb48d)"
                // Copies the version to the clipboard and shows it in a toast.
                preference.onPreferenceClickListener = ClipboardCopyClickListener(preference,this)
            }

            // Registration comes after every item has appended its handlers.
            userPreferences.listeners += onUserPreferencesChangedHandlers
            osPreferences.listeners += onOsPreferencesChangedHandlers
        }

        override fun close()
        {
            // Pops until the stack is empty: runCatching turns the empty-stack exception into
            // null, which ends the sequence. Listeners close in reverse order of registration.
            generateSequence {runCatching {thingsToClose.pop()}.getOrNull()}.forEach {it.close()}
            billingClient.close()
            // Handlers are unregistered before the preference objects are closed.
            osPreferences.listeners -= onOsPreferencesChangedHandlers
            userPreferences.listeners -= onUserPreferencesChangedHandlers
            userPreferences.close()
            osPreferences.close()
        }
    }

    /**
     * Per-resume work; it holds nothing that needs releasing.
     */
    private class Resumed(val created:Created):Closeable,DoLog
    {
        init {
            created.apply {
                // Refreshes every summary and value from the stored preferences on each resume.
                // The first user handler also restarts the service, so every resume restarts it
                // too.
                onUserPreferencesChangedHandlers.forEach {it()}
                onOsPreferencesChangedHandlers.forEach {it()}
                // The flag set when leaving for the accessibility settings is cleared whenever
                // this screen comes back, so it stays true only while the user is away from it.
                userPreferences.preference__should_open_settings_app_on_next_service_enabled_by_os = false
            }
        }

        override fun close() {}
    }

    companion object
    {
        private fun getSharedPreferences(context:Context):SharedPreferences
        {
            return context.getDefaultSharedPreferences()
        }

        private fun getMutablePreferences(context:Context):UserPreferences.Mutable
        {
            return UserPreferences.Mutable(context,getSharedPreferences(context))
        }

        // Each call builds a new instance backed by the default shared preferences and exposes it
        // only as the read-only type.
        fun getPreferences(context:Context):UserPreferences
        {
            return getMutablePreferences(context)
        }
    }
}

/*
 * extension properties that lazily walk a preference hierarchy, either its direct children or all
 * its descendants.
 */
val PreferenceGroup.children:Sequence<Preference> get() {
    var index = 0
    // ends at the first index that throws; the shared counter means each sequence iterates only
    // once.
    return generateSequence {
        try {
            getPreference(index++)
        } catch (ex:IndexOutOfBoundsException) {
            null
        }
    }
}

val PreferenceGroup.descendants:Sequence<Preference> get() = children
    .flatMap {
        // pre-order: a group comes before its own children.
        sequenceOf(it) + when (it) {
            is PreferenceGroup -> it.descendants
            else -> sequenceOf()
        }
    }
