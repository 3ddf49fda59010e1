/*
 * Starts AppService with the OpenQuickSettingTiles params when the preference is clicked, using
 * the preference's own context, and returns true to mark the click handled.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import com.github.aldano.multiwindow.app.android.service.AppService

internal class OpenQuickSettingTilesClickListener(
    private val preference:Preference):Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(clicked:Preference?):Boolean
    {
        AppService.start(preference.context,AppService.Params.OpenQuickSettingTiles())
        return true
    }
}
