/*
 * Opens the Discord link when the preference is clicked, by handing it to
 * CannotOpenLinkActivity.tryOpenLink with DiscordErrorHandler, which only logs the error.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import com.github.aldano.androidlib.cannotopenlinkdialog.CannotOpenLinkActivity
import com.github.aldano.multiwindow.app.android.Urls

internal class DiscordClickListener(
    private val preference:Preference):Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(clicked:Preference?):Boolean
    {
        // The title!! throws if the preference has no title; returning true marks the click as
        // handled.
        CannotOpenLinkActivity.tryOpenLink(preference.context,Urls.discord(preference.context)
            ,title = preference.title!!.toString()
            ,onError = DiscordErrorHandler
        )
        return true
    }
}
