/*
 * Opens the official site's force split screen page on a click through
 * CannotOpenLinkActivity.tryOpenLink, titled with the preference title, with
 * OfficialSiteForceSplitScreenErrorHandler logging any error.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import com.github.aldano.androidlib.cannotopenlinkdialog.CannotOpenLinkActivity
import com.github.aldano.multiwindow.app.android.Urls

internal class OfficialSiteForceSplitScreenClickListener(
    private val preference:Preference):Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(clicked:Preference?):Boolean
    {
        // title!! throws when the preference has no title.
        CannotOpenLinkActivity.tryOpenLink(preference.context,Urls.officialSite(Urls.OfficialSitePage.FORCE_SPLIT_SCREEN)
            ,title = preference.title!!.toString()
            ,onError = OfficialSiteForceSplitScreenErrorHandler
        )
        return true
    }
}
