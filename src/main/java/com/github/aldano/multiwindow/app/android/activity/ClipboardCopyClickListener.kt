/*
 * Copies a preference's summary text to the clipboard when the preference is clicked, then
 * confirms with a long toast. The clipboard label and the toast text come from string resources,
 * and the toast text is formatted with the same summary.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.ClipData
import android.widget.Toast

import androidx.preference.Preference

import com.github.aldano.androidlib.core.getClipboardManager
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.multiwindow.app.android.R

class ClipboardCopyClickListener(
    private val targetPreference: Preference,
    private val created: SettingsFragment.Created,
) : Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(preference: Preference): Boolean
    {
        // The context and text come from targetPreference, not from the clicked preference
        // argument.
        val context = targetPreference.context
        context
            .getClipboardManager()
            .setPrimaryClip(ClipData.newPlainText(
                context.getStringCompat(R.string.preference__version__clipboard_label),
                targetPreference.summary.toString()
            ))
        Toast.makeText(
                context,
                context.getStringCompat(
                    R.string.preference__version__copied_to_clipboard,
                    targetPreference.summary.toString()
                ),
                Toast.LENGTH_LONG
            )
            .show()
        // True tells the preference framework the click was handled.
        return true
    }
}
