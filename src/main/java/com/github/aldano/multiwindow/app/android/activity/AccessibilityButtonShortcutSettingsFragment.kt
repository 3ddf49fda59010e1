package com.github.aldano.multiwindow.app.android.activity

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.github.aldano.multiwindow.app.android.R

/**
 * the accessibility button shortcut's screen: its switch stores itself under the key that
 * [UserPreferences] reads.
 */
class AccessibilityButtonShortcutSettingsFragment:PreferenceFragmentCompat()
{
    override fun onCreatePreferences(savedInstanceState:Bundle?,rootKey:String?)
    {
        addPreferencesFromResource(R.xml.preferences__accessibility_button_shortcut)
    }
}
