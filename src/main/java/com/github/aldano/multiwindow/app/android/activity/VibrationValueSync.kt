/*
 * Selects the list entry whose value is the qualified class name of the stored vibration option,
 * then shows that entry's label as the summary.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.ListPreference

class VibrationValueSync(
    private val listPreference: ListPreference,
    private val created: SettingsFragment.Created,
) : () -> Unit
{
    override fun invoke()
    {
        listPreference.value = created.userPreferences.preference__activation_vibration::class.qualifiedName
        // The entry is read after the value is set, so the summary matches the new selection.
        listPreference.summary = listPreference.entry
    }
}
