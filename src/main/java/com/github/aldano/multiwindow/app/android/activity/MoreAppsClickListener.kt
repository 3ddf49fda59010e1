/*
 * Opens the more-apps link when its preference is clicked, using
 * CannotOpenLinkActivity.tryOpenLink with the preference title, and sends any error to
 * logExceptionSilently.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference

import com.github.aldano.androidlib.cannotopenlinkdialog.CannotOpenLinkActivity
import com.github.aldano.multiwindow.app.android.Urls
import com.github.aldano.multiwindow.app.android.logExceptionSilently

class MoreAppsClickListener(
    private val targetPreference: Preference,
) : Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(preference: Preference): Boolean
    {
        val context = targetPreference.context
        // The preference must have a title, because the !! on its title throws when it is null.
        CannotOpenLinkActivity.tryOpenLink(
            context,
            Urls.moreApps(context),
            title = targetPreference.title!!.toString(),
            onError = ::logExceptionSilently,
        )
        return true
    }
}
