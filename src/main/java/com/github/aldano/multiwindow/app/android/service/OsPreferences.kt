/*
 * Keeps three persisted service values in one SharedPreferences and tells listeners when they
 * change. Mutable delegates each property to a preference object bound to a key from string
 * resources, reading false, true or 0 while the key is absent. One change listener, registered at
 * construction and unregistered by close, passes every change on to the listeners set.
 */
package com.github.aldano.multiwindow.app.android.service

import android.content.Context
import android.content.SharedPreferences

import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.androidlib.preferences.BooleanPreference
import com.github.aldano.androidlib.preferences.GeneralPreference
import com.github.aldano.multiwindow.app.android.R

import java.io.Closeable

/**
 * The service's own state, kept apart from the user's settings (see AppService.getPreferences).
 */
interface OsPreferences:Closeable {
    val preference__is_service_enabled_by_os:Boolean
    val preference__should_show_troubleshooting_notification:Boolean
    val preference__successful_split_screen_count:Int

    /**
     * Callbacks take no argument, so they learn that something changed but not which key.
     */
    val listeners:MutableSet<()->Unit>

    class Mutable(
        private val context:Context,
        private val sharedPreferences:SharedPreferences
    ):OsPreferences
    {
        override var preference__is_service_enabled_by_os:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__is_service_enabled_by_os__key),
            sharedPreferences = sharedPreferences,
            defaultValue = false)

        override var preference__should_show_troubleshooting_notification:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__should_show_troubleshooting_notification__key),
            sharedPreferences = sharedPreferences,
            defaultValue = true)

        override var preference__successful_split_screen_count:Int by IntPreference(
            key = context.getStringCompat(R.string.preference__successful_split_screen_count__key),
            sharedPreferences = sharedPreferences,
            defaultValue = 0)

        // Invoked, without arguments, on every change of these shared preferences until close.
        override val listeners:MutableSet<()->Unit> = mutableSetOf()

        // Kept in a field: SharedPreferences holds its change listeners only weakly.
        private val onSharedPreferencesChangedListener = SharedPreferences.OnSharedPreferenceChangeListener {_,_ ->
            for (listener in listeners)
            {
                // The key and preferences passed in are ignored: a change of any key in these
                // preferences, not only the three above, calls every listener.
                listener.invoke()
            }
        }

        init
        {
            sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferencesChangedListener)
        }

        override fun close()
        {
            // Afterwards the properties still read and write, but changes no longer reach
            // listeners.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferencesChangedListener)
        }

        private class IntPreference(
            val key:String,
            sharedPreferences:SharedPreferences,
            val defaultValue:Int
        ):GeneralPreference<Int>(sharedPreferences)
        {
            override fun getValue(sharedPreferences:SharedPreferences):Int
            {
                // Gives defaultValue when the key is absent; getInt throws ClassCastException if
                // the key holds another type.
                return sharedPreferences.getInt(key,defaultValue)
            }

            override fun setValue(sharedPreferencesEditor:SharedPreferences.Editor,value:Int)
            {
                // Only puts into the editor it is handed; applying or committing the edit is not
                // done here.
                sharedPreferencesEditor.putInt(key,value)
            }
        }
    }
}
