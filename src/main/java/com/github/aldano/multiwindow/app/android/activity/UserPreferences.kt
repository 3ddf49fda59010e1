/*
 * Keeps the app's user settings in SharedPreferences and tells in-process listeners whenever any
 * stored value changes. The interface exposes read-only values plus a listener set. Mutable backs
 * each Boolean with a BooleanPreference delegate keyed by a string resource, and backs the
 * vibration choice with a private delegate that stores a millisecond count as a string.
 * Construction passes every property once through its delegate and then registers a change
 * listener. Call close to unregister that listener and stop notifications.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.Context
import android.content.SharedPreferences

import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.androidlib.preferences.BooleanPreference
import com.github.aldano.androidlib.preferences.GeneralPreference
import com.github.aldano.multiwindow.app.android.R

import java.io.Closeable

import org.joda.time.Duration

/**
 * Closeable because implementations hold a registration with SharedPreferences that close
 * releases.
 */
interface UserPreferences:Closeable {
    val preference__should_open_settings_app_on_next_service_enabled_by_os:Boolean
    val preference__is_service_enabled_by_user:Boolean
    val preference__is_overview_button_shortcut_enabled:Boolean
    val preference__is_home_button_shortcut_enabled:Boolean
    val preference__is_back_button_shortcut_enabled:Boolean
    val preference__is_accessibility_button_shortcut_enabled:Boolean
    val preference__is_notification_shortcut_enabled:Boolean
    val preference__activation_vibration:VibrationOption

    /**
     * Callbacks take no arguments, so a listener learns only that something changed and must
     * re-read whichever properties it needs.
     */
    val listeners:MutableSet<()->Unit>

    /**
     * Each option stands for one fixed duration. None is stored as 0, and each Vibrate subclass is
     * stored as its millisecond count.
     */
    sealed class VibrationOption
    {
        class None:VibrationOption()

        // The duration is also the persisted value, so the set of stored numbers is exactly the
        // set of subclasses here plus 0 for None.
        sealed class Vibrate(val duration:Duration):VibrationOption()
        {
            class Vibrate1:Vibrate(Duration.millis(1))
            class Vibrate5:Vibrate(Duration.millis(5))
            class Vibrate10:Vibrate(Duration.millis(10))
            class Vibrate50:Vibrate(Duration.millis(50))
            class Vibrate100:Vibrate(Duration.millis(100))
            class Vibrate500:Vibrate(Duration.millis(500))
            class Vibrate1000:Vibrate(Duration.millis(1000))
        }
    }

    /**
     * Reads and writes go straight through the delegates to the given SharedPreferences, so two
     * instances over the same file see each other's changes.
     */
    class Mutable(
        private val context:Context,
        private val sharedPreferences:SharedPreferences
    ):UserPreferences
    {
        override var preference__should_open_settings_app_on_next_service_enabled_by_os:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__should_open_settings_app_on_next_service_enabled_by_os__key),
            sharedPreferences = sharedPreferences,
            defaultValue = false)

        override var preference__is_service_enabled_by_user:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__is_service_enabled_by_user__key),
            sharedPreferences = sharedPreferences,
            defaultValue = false)

        // This is the only Boolean here that defaults to true; every other Boolean defaults to
        // false.
        override var preference__is_overview_button_shortcut_enabled:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__is_overview_button_shortcut_enabled__key),
            sharedPreferences = sharedPreferences,
            defaultValue = true)

        override var preference__is_home_button_shortcut_enabled:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__is_home_button_shortcut_enabled__key),
            sharedPreferences = sharedPreferences,
            defaultValue = false)

        override var preference__is_back_button_shortcut_enabled:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__is_back_button_shortcut_enabled__key),
            sharedPreferences = sharedPreferences,
            defaultValue = false)

        override var preference__is_accessibility_button_shortcut_enabled:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__is_accessibility_button_shortcut_enabled__key),
            sharedPreferences = sharedPreferences,
            defaultValue = false)

        override var preference__is_notification_shortcut_enabled:Boolean by BooleanPreference(
            key = context.getStringCompat(R.string.preference__is_notification_shortcut_enabled__key),
            sharedPreferences = sharedPreferences,
            defaultValue = false)

        override var preference__activation_vibration:VibrationOption by VibrationOptionDelegate(
            context = context,
            sharedPreferences = sharedPreferences)

        // Starts empty; callers add and remove their own callbacks.
        override val listeners:MutableSet<()->Unit> = mutableSetOf()

        /**
         * subscribe to changes in the shared preferences in order to inform other components of the same app
         * process of the changes.
         */
        private val onSharedPreferencesChangedListener = object:SharedPreferences.OnSharedPreferenceChangeListener
        {
            // The key is ignored, so every listener runs for a change to any key in this
            // SharedPreferences, including keys not exposed by this class.
            override fun onSharedPreferenceChanged(sharedPreferences:SharedPreferences?, key:String?)
            {
                for (listener in listeners)
                {
                    listener.invoke()
                }
            }
        }

        // Assigning each property to itself runs the delegate's getter and then its setter with
        // the stored value, or with the default when nothing is stored. This happens before the
        // change listener is registered.
        init
        {
            preference__should_open_settings_app_on_next_service_enabled_by_os =
                preference__should_open_settings_app_on_next_service_enabled_by_os
            preference__is_service_enabled_by_user =
                preference__is_service_enabled_by_user
            preference__is_overview_button_shortcut_enabled =
                preference__is_overview_button_shortcut_enabled
            preference__is_home_button_shortcut_enabled =
                preference__is_home_button_shortcut_enabled
            preference__is_back_button_shortcut_enabled =
                preference__is_back_button_shortcut_enabled
            preference__is_accessibility_button_shortcut_enabled =
                preference__is_accessibility_button_shortcut_enabled
            preference__is_notification_shortcut_enabled =
                preference__is_notification_shortcut_enabled
            preference__activation_vibration =
                preference__activation_vibration

            // The listener is kept in a field because SharedPreferences does not hold a strong
            // reference to registered listeners, so a listener held nowhere else could be
            // collected and stop firing.
            sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferencesChangedListener)
        }

        // After this call, changes no longer reach listeners. Calling it on an already closed
        // instance only repeats the unregister.
        override fun close()
        {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferencesChangedListener)
        }

        // Maps VibrationOption to and from a string holding a millisecond count under one
        // resource-defined key.
        private class VibrationOptionDelegate(
            context:Context,
            sharedPreferences:SharedPreferences
        ):GeneralPreference<VibrationOption>(sharedPreferences)
        {
            val sharedPreferencesKey:String =
                context.getStringCompat(R.string.preference__activation_vibration__key)
            /**
             * Vibrate5, so a missing entry reads as "5" and yields Vibrate5.
             */
            val defaultValue = VibrationOption.Vibrate.Vibrate5()

            /**
             * The stored string is parsed as a Long and matched to an option. For example, "100"
             * gives Vibrate100, and "0" gives None. A number with no matching option throws
             * RuntimeException, and a non-numeric string fails inside toLong. Each read returns a
             * new instance, so callers should test options with "is" rather than by identity.
             */
            override fun getValue(sharedPreferences:SharedPreferences):VibrationOption
            {
                return when (sharedPreferences
                    .getString(sharedPreferencesKey,defaultValue.duration.millis.toString())!!
                    .toLong())
                {
                    0L -> VibrationOption.None()
                    1L -> VibrationOption.Vibrate.Vibrate1()
                    5L -> VibrationOption.Vibrate.Vibrate5()
                    10L -> VibrationOption.Vibrate.Vibrate10()
                    50L -> VibrationOption.Vibrate.Vibrate50()
                    100L -> VibrationOption.Vibrate.Vibrate100()
                    500L -> VibrationOption.Vibrate.Vibrate500()
                    1000L -> VibrationOption.Vibrate.Vibrate1000()
                    else -> throw RuntimeException("invalid vibration option")
                }
            }

            /**
             * This is the inverse of getValue. For example, None is stored as "0" and Vibrate10 as
             * "10", so every option round-trips to the same subclass.
             */
            override fun setValue(sharedPreferencesEditor:SharedPreferences.Editor,value:VibrationOption)
            {
                sharedPreferencesEditor.putString(
                    /* key = */ sharedPreferencesKey,
                    /* value = */ when (value)
                    {
                        is VibrationOption.None -> 0L
                        is VibrationOption.Vibrate -> value.duration.millis
                    }.toString())
            }
        }
    }
}
