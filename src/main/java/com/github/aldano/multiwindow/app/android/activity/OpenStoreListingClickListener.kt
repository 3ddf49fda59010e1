/*
 * Starts AppService with an OpenStoreListing request when its preference is clicked, then reports
 * the click as handled. The context comes from the target preference, not from the clicked
 * argument.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference

import com.github.aldano.multiwindow.app.android.service.AppService

class OpenStoreListingClickListener(
    private val targetPreference: Preference,
) : Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(preference: Preference): Boolean
    {
        val context = targetPreference.context
        // AppService opens the listing. No notification is there to dismiss.
        AppService.start(
            context,
            AppService.Params.OpenStoreListing(
                dismissNotification = null,
            ),
        )
        return true
    }
}
