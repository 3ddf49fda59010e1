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
        // AppService opens the listing. With no callback, this listener never learns the outcome.
        AppService.start(
            context,
            AppService.Params.OpenStoreListing(
                callback = null,
            ),
        )
        return true
    }
}
