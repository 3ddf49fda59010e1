/*
 * Wires a preference so that a click opens SettingsActivity with the given params. It also
 * registers a handler that resets the summary from the getter whenever user preference change
 * handlers run. Both objects receive this configurer, and the same preference is returned, so a
 * call can wrap its creation.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference

class PreferenceConfigurer(
    private val created: SettingsFragment.Created,
) : (Preference, SettingsActivity.Params, () -> String) -> Preference
{
    override fun invoke(
        preference: Preference,
        settingsActivityParams: SettingsActivity.Params,
        preferenceSummaryGetter: () -> String
    ): Preference
    {
        // Assigning the listener replaces any click listener already set on this preference.
        preference.onPreferenceClickListener = SettingsActivityLauncher(
            preference,
            this,
            settingsActivityParams,
            preferenceSummaryGetter,
        )
        created.onUserPreferencesChangedHandlers.add(
            SummaryRefresher(
                preference,
                this,
                settingsActivityParams,
                preferenceSummaryGetter,
            )
        )
        return preference
    }
}
