/*
 * Builds the floating button mode screen and keeps its list in step with FloatingButtonPersister.
 * onCreatePreferences opens a Created, which inflates the preferences, fills the list with every
 * mode and listens to the persister. A user's pick is written to the persister and refused by the
 * list, so the shown value changes only through that listener. onDestroy closes the Created, which
 * ends the listening.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.github.aldano.androidlib.core.DoLog
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.lib.prop.listen
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.RaiiInstanceManager
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister
import java.io.Closeable

/**
 * the floating button shortcut's screen: a list of [FloatingButtonPersister.Value]s, stored
 * through the persister under its own key (the list itself persists nothing).
 */
class FloatingButtonShortcutSettingsFragment:PreferenceFragmentCompat()
{
    private class Created(val fragment:FloatingButtonShortcutSettingsFragment):Closeable,DoLog
    {
        val context = fragment.context!!

        // shows the persisted mode now and after each change, until close
        private val modeListener:Closeable

        init
        {
            fragment.addPreferencesFromResource(R.xml.preferences__floating_button_shortcut)

            val preference = fragment.findPreference(context.getStringCompat(R.string.preference__floating_button_mode__key)) as ListPreference
            // Entries and entryValues come from the same values() order, so index i of each names
            // one mode, and the stored name is what valueOf reads back.
            preference.entries = FloatingButtonPersister.Value.values().map {it.humanString(context)}.toTypedArray()
            preference.entryValues = FloatingButtonPersister.Value.values().map {it.name}.toTypedArray()
            modeListener = listOf(FloatingButtonPersister).listen {_ ->
                preference.value = FloatingButtonPersister.get(context).name
                preference.summary = preference.entry
            }
            preference.setOnPreferenceChangeListener {_,newValue ->
                FloatingButtonPersister.set(context,FloatingButtonPersister.Value.valueOf(newValue as String))
                // false: the listener above shows the value once the persister has it.
                false
            }
        }

        override fun close()
        {
            modeListener.close()
        }
    }

    private val createdRaiiInstanceManager = RaiiInstanceManager<Created>()

    override fun onCreatePreferences(savedInstanceState:Bundle?,rootKey:String?)
    {
        // open closes any Created from an earlier call first, so at most one persister listener is
        // live.
        createdRaiiInstanceManager.open {Created(this)}
    }

    override fun onDestroy()
    {
        // Stops the persister listener, which would otherwise keep writing into this screen's
        // preference.
        createdRaiiInstanceManager.close()
        super.onDestroy()
    }
}
