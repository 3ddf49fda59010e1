/*
 * Shows the service switch as checked only when both the user flag and the OS flag are true, so
 * either flag being false unchecks it.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.SwitchPreference

class ServiceSwitchSync(
    private val switchPreference: SwitchPreference,
    private val created: SettingsFragment.Created,
) : () -> Unit
{
    override fun invoke()
    {
        switchPreference.isChecked = created.userPreferences.preference__is_service_enabled_by_user &&
            created.osPreferences.preference__is_service_enabled_by_os
    }
}
