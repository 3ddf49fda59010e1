/*
 * Opens the Reddit link on a click through CannotOpenLinkActivity.tryOpenLink, titled with the
 * preference title, with RedditErrorHandler logging any error.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import com.github.aldano.androidlib.cannotopenlinkdialog.CannotOpenLinkActivity
import com.github.aldano.multiwindow.app.android.Urls

internal class RedditClickListener(
    private val preference:Preference):Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(clicked:Preference?):Boolean
    {
        // title!! throws when the preference has no title.
        CannotOpenLinkActivity.tryOpenLink(preference.context,Urls.reddit(preference.context)
            ,title = preference.title!!.toString()
            ,onError = RedditErrorHandler
        )
        return true
    }
}
