/*
 * Records when the notification-shortcut switch last changed and shows that switch's settings
 * screen. The fragment loads its screen from XML and puts a change listener on the switch. Each
 * change stores the current epoch millis through a MutablePreferences property backed by an
 * EpochMillisPreference. Other code reads that time through getPreferences, which returns the same
 * backing file as the read-only Preferences interface.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.androidlib.preferences.GeneralPreference
import com.github.aldano.multiwindow.app.android.EpochMillis
import com.github.aldano.multiwindow.app.android.R
import java.io.Closeable

class NotificationShortcutSettingsFragment:PreferenceFragmentCompat()
{
    companion object
    {
        // Inside the companion, this is the companion object, so the file name is the companion's
        // qualified name. Renaming or moving the class changes the file name, and values already
        // stored are no longer found.
        private fun getSharedPreferences(context:Context) = context.getSharedPreferences(this::class.qualifiedName, Context.MODE_PRIVATE)

        private fun getMutablePreferences(context:Context) = MutablePreferences(context,getSharedPreferences(context))

        fun getPreferences(context:Context):Preferences = getMutablePreferences(context)
    }

    interface Preferences:Closeable
    {
        val preference__is_notification_shortcut_enabled_time:EpochMillis
    }

    private class MutablePreferences(private val context:Context,private val sharedPreferences:SharedPreferences):Preferences
    {
        private class EpochMillisPreference(context: Context,sharedPreferences: SharedPreferences):GeneralPreference<EpochMillis>(sharedPreferences)
        {
            val sharedPreferencesKey = context.getStringCompat(R.string.preference__is_notification_shortcut_enabled_time__key)
            /**
             * A read before any write yields EpochMillis(Long.MIN_VALUE).
             */
            val defaultValue = Long.MIN_VALUE

            override fun getValue(sharedPreferences:SharedPreferences):EpochMillis
            {
                return EpochMillis(sharedPreferences.getLong(sharedPreferencesKey,defaultValue))
            }

            override fun setValue(sharedPreferencesEditor:SharedPreferences.Editor,value:EpochMillis)
            {
                sharedPreferencesEditor.putLong(sharedPreferencesKey,value.millisSince1970)
            }
        }

        // Reads and writes of this property go through the delegate, which stores the value as a
        // long under sharedPreferencesKey.
        override var preference__is_notification_shortcut_enabled_time:EpochMillis by EpochMillisPreference(context,sharedPreferences)

        override fun close()
        {
        }
    }

    private val preferences by lazy()
    {
        // activity!! throws if the fragment is not attached. The first access happens inside the
        // change listener.
        getMutablePreferences(activity!!)
    }

    override fun onCreatePreferences(savedInstanceState:Bundle?,rootKey:String?)
    {
        // Throws if the fragment is not yet attached to a context.
        val context = context!!

        // add preferences
        addPreferencesFromResource(R.xml.preferences__notification_shortcut)

        // record when the notification shortcut preference was last changed
        findPreference(context.getStringCompat(R.string.preference__is_notification_shortcut_enabled__key)).setOnPreferenceChangeListener { _, _ ->
            preferences.preference__is_notification_shortcut_enabled_time = EpochMillis(System.currentTimeMillis())
            // Returning true lets the switch save its new value; returning false would reject the
            // change.
            true
        }
    }
}
