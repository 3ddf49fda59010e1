/*
 * Opens SettingsActivity with the floating button shortcut settings params on a click and returns
 * true, so the click counts as handled.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference

internal class FloatingButtonShortcutClickListener(
    private val preference:Preference):Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(clicked:Preference?):Boolean
    {
        SettingsActivity.start(preference.context,SettingsActivity.Params.FloatingButtonShortcutSettings())
        return true
    }
}
