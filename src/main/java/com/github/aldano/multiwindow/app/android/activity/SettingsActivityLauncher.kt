/*
 * Click listener that starts SettingsActivity with its stored params, using the context of the
 * target preference.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference

class SettingsActivityLauncher(
    private val targetPreference: Preference,
    private val configurer: PreferenceConfigurer,
    private val settingsActivityParams: SettingsActivity.Params,
    private val preferenceSummaryGetter: () -> String,
) : Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(preference: Preference): Boolean
    {
        val context = targetPreference.context
        SettingsActivity.start(context, settingsActivityParams)
        // True tells the preference framework the click was handled.
        return true
    }
}
