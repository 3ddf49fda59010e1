package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import androidx.preference.SwitchPreference

import com.github.aldano.androidlib.alertdialog.AlertDialogActivity
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.multiwindow.app.android.R

class ServiceEnabledChangeListener(
    private val switchPreference: SwitchPreference,
    private val created: SettingsFragment.Created,
) : Preference.OnPreferenceChangeListener
{
    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any?,
    ): Boolean
    {
        // A SwitchPreference delivers a Boolean; any other type would throw ClassCastException
        // here.
        newValue as Boolean

        // Read before any user preference is written, so the returned value reflects the state at
        // the time of the tap.
        val isServiceCurrentlyEnabled = created.osPreferences.preference__is_service_enabled_by_os
        when
        {
            // handover control of enabled state to user from os
            isServiceCurrentlyEnabled ->
            {
                created.userPreferences.preference__is_service_enabled_by_user = newValue
            }

            // start guide activity to tell the user to grant permission
            else ->
            {
                // Recorded as wanted no matter what was tapped. The switch itself stays unchanged
                // because false is returned below.
                created.userPreferences.preference__is_service_enabled_by_user = true
                created.userPreferences.preference__should_open_settings_app_on_next_service_enabled_by_os = true
                val context = switchPreference.context
                // Shows the permission guide dialog; ShowAccessibilityGuide runs when its button is
                // pressed.
                AlertDialogActivity.start(
                    context,
                    AlertDialogActivity.Params(
                        styleRes = R.style.AppTheme_Dialog,
                        title = context.getStringCompat(R.string.app__title),
                        message = context.getStringCompat(R.string.activity__guide_dialog__description),
                        buttonText = context.getStringCompat(R.string.activity__guide_dialog__button_text),
                        callback = ShowAccessibilityGuide,
                    ),
                )
            }
        }

        // the change is only accepted directly while the os has the service enabled
        return isServiceCurrentlyEnabled
    }
}
