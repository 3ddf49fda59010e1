/*
 * Builds the "more settings" preference screen and keeps each control in step with the stored
 * setting it edits, tying that setup to the fragment lifecycle through two RaiiInstanceManager
 * slots. Created is opened in onCreatePreferences: it inflates the XML, wires change listeners,
 * and subscribes to the persisters and the OS preferences. Resumed is opened on each onResume and
 * replays the OS-preference handlers so the screen shows current values. Teardown mirrors this:
 * Resumed closes in onPause, and Created closes in onDestroy, which releases every subscription.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.github.aldano.androidlib.core.DoLog
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.lib.prop.listen
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.RaiiInstanceManager
import com.github.aldano.multiwindow.app.android.persister.EmulateHomePressOnSplitPersister
import com.github.aldano.multiwindow.app.android.persister.HomePressOnSplitDelayPersister
import com.github.aldano.multiwindow.app.android.service.AppService

import org.joda.time.Duration

import java.io.Closeable
import java.util.Stack

class MoreSettingsFragment:PreferenceFragmentCompat()
{
    /**
     * Holds the Created instance from onCreatePreferences until onDestroy; Resumed reads it
     * through raiiObject.
     */
    private val createdRaiiInstanceManager = RaiiInstanceManager<Created>()
    private val resumedRaiiInstanceManager = RaiiInstanceManager<Resumed>()

    override fun onCreatePreferences(savedInstanceState:Bundle?, rootKey:String?)
    {
        createdRaiiInstanceManager.open {Created(this)}
    }

    override fun onDestroy()
    {
        createdRaiiInstanceManager.close()
        super.onDestroy()
    }

    override fun onResume()
    {
        super.onResume()
        // Relies on Created already being open, since onCreatePreferences runs before onResume for
        // this fragment.
        resumedRaiiInstanceManager.open {Resumed(createdRaiiInstanceManager.raiiObject!!)}
    }

    override fun onPause()
    {
        resumedRaiiInstanceManager.close()
        super.onPause()
    }

    /**
     * Owns every listener and subscription for one created fragment; close undoes them, and
     * Resumed shares onOsPreferencesChangedHandlers with it.
     */
    internal class Created(val fragment:MoreSettingsFragment):Closeable,DoLog
    {
        val context:Context = fragment.context!!

        // Closeables returned by listen, closed in reverse order of registration.
        private val thingsToClose = Stack<Closeable>()

        internal val osPreferences = AppService.getPreferences(context)

        // Handlers that copy OS preference values into widgets, run both on OS preference changes
        // and on each resume.
        val onOsPreferencesChangedHandlers = mutableListOf<()->Unit>()

        init
        {
            fragment.addPreferencesFromResource(R.xml.preferences__more)

            (fragment
                .findPreference(context.getStringCompat(R.string.preference__troubleshooting_features__key)) as SwitchPreference)
                .let()
                {
                    onOsPreferencesChangedHandlers += {it.isChecked = osPreferences.preference__should_show_troubleshooting_notification}
                    // Returning false stops the switch from saving the value itself; it changes
                    // only when the handler above reads the new OS preference value.
                    it.setOnPreferenceChangeListener {_,newValue ->
                        AppService.start(it.context,AppService.Params.ShouldShowTroubleshootingFeatures(null,newValue as Boolean))
                        false
                    }
                }

            (fragment
                .findPreference(context.getStringCompat(R.string.preference__emulate_home_press__key)) as ListPreference)
                .let()
                {
                    // Writes the enum name into the list, so the XML entry values must be the
                    // Value names for valueOf below to succeed.
                    thingsToClose += listOf(EmulateHomePressOnSplitPersister).listen {_ ->
                        it.value = EmulateHomePressOnSplitPersister.get(it.context).name
                        // Set after value so entry resolves to the label of the value just chosen.
                        it.summary = it.entry
                    }
                    it.setOnPreferenceChangeListener {_,newValue ->
                        EmulateHomePressOnSplitPersister.set(it.context,EmulateHomePressOnSplitPersister.Value.valueOf(newValue as String))
                        false
                    }
                }

            (fragment
                .findPreference(context.getStringCompat(R.string.preference__emulate_home_press_delay__key)) as ListPreference)
                .let()
                {
                    thingsToClose += listOf(HomePressOnSplitDelayPersister).listen {_ ->
                        it.value = HomePressOnSplitDelayPersister.get(it.context).millis.toString()
                        it.summary = it.entry
                    }
                    // Enables the delay list unless emulation is OFF; for example, UPON_TOGGLE_ON
                    // enables it and OFF disables it.
                    thingsToClose += listOf(EmulateHomePressOnSplitPersister).listen {_ ->
                        it.isEnabled = when (EmulateHomePressOnSplitPersister.get(it.context))
                        {
                            EmulateHomePressOnSplitPersister.Value.UPON_TOGGLE_ON_DETECTED -> true
                            EmulateHomePressOnSplitPersister.Value.UPON_TOGGLE_ON -> true
                            EmulateHomePressOnSplitPersister.Value.OFF -> false
                        }
                    }
                    it.setOnPreferenceChangeListener {_,newValue ->
                        HomePressOnSplitDelayPersister.set(it.context,Duration.millis(newValue.toString().toLong()))
                        false
                    }
                }

            fragment
                .findPreference(context.getStringCompat(R.string.preference__hide_app_icon__key))
                .let()
                {
                    // Returns true, unlike the other listeners, so the switch saves its own state;
                    // checking it disables the launcher activity's component and shows a toast,
                    // while unchecking re-enables it.
                    it.setOnPreferenceChangeListener {_,newValue ->
                        val state = when (newValue as Boolean)
                        {
                            true ->
                            {
                                Toast.makeText(it.context, R.string.preference__hide_app_icon__toast,Toast.LENGTH_LONG).show()
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            }
                            false -> PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        }
                        it.context
                            .packageManager
                            .setComponentEnabledSetting(
                                ComponentName(it.context,AppDrawerLauncherActivity::class.java),
                                state,
                                PackageManager.DONT_KILL_APP
                            )
                        true
                    }
                }

            // Registered only after every widget is set up, so no handler runs against a
            // preference that is not yet configured.
            osPreferences.listeners += onOsPreferencesChangedHandlers
        }

        override fun close()
        {
            // pop and close everything until the stack is empty
            generateSequence {
                try
                {
                    // pop throws on an empty stack; turning that into null ends the sequence,
                    // which is how the loop stops.
                    thingsToClose.pop()
                }
                catch (e:Throwable)
                {
                    null
                }
            }.forEach {it.close()}
            // Handlers are removed before osPreferences is closed, so none run during or after the
            // close.
            osPreferences.listeners -= onOsPreferencesChangedHandlers
            osPreferences.close()
        }
    }

    private class Resumed(val created:Created):Closeable,DoLog
    {
        init
        {
            // Pushes current OS preference values into the widgets each time the fragment resumes.
            created.onOsPreferencesChangedHandlers.forEach {it()}
        }

        override fun close()
        {
        }
    }
}
