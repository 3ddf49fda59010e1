/*
 * Opens SettingsActivity with the more-settings params when the preference is clicked and returns
 * true to mark the click handled.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference

internal class MoreSettingsClickListener(
    private val preference:Preference):Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(clicked:Preference?):Boolean
    {
        SettingsActivity.start(preference.context,SettingsActivity.Params.MoreSettings())
        return true
    }
}
