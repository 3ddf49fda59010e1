/*
 * Shares the store link as plain text through the system chooser when its preference is clicked,
 * with the app title as the subject.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.app.Activity

import androidx.core.app.ShareCompat
import androidx.preference.Preference

import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.Urls

class PlayStoreShareClickListener(
    private val targetPreference: Preference,
    private val created: SettingsFragment.Created,
) : Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(preference: Preference): Boolean
    {
        // The fragment must be attached, because the cast of its activity to Activity throws when
        // the activity is null.
        ShareCompat.IntentBuilder
            .from(created.fragment.activity as Activity)
            .setType("text/plain")
            .setSubject(targetPreference.context.getStringCompat(R.string.app__title))
            .setText(Urls.playStore(targetPreference.context))
            .startChooser()
        return true
    }
}
