/*
 * Each time it is invoked, sets the target preference's summary to a fresh value from the getter,
 * such as after user preferences change.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference

class SummaryRefresher(
    private val targetPreference: Preference,
    private val configurer: PreferenceConfigurer,
    private val settingsActivityParams: SettingsActivity.Params,
    private val preferenceSummaryGetter: () -> String,
) : () -> Unit
{
    override fun invoke()
    {
        targetPreference.summary = preferenceSummaryGetter()
    }
}
