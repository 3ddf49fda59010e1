/*
 * Maps the selected list key to a vibration option and stores that option in the user preferences.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference

class VibrationOptionChangeListener(
    private val allVibrationOptions: Map<String, UserPreferences.VibrationOption>,
    private val created: SettingsFragment.Created,
) : Preference.OnPreferenceChangeListener
{
    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any?
    ): Boolean
    {
        // The !! throws when the selected key is not in the map.
        created.userPreferences.preference__activation_vibration = allVibrationOptions[newValue as String]!!
        // False stops the list preference from saving the raw string itself.
        return false
    }
}
