/*
 * Builds the settings screen for long-press-on-key options. On creation it shows a toast, inflates
 * the preference XML and attaches click handlers to two preferences: one opens the custom button
 * list, the other shows a dialog leading to the system accessibility settings. All setup lives in
 * a Closeable that a RaiiInstanceManager opens in onCreatePreferences and closes in onDetach.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.github.aldano.androidlib.alertdialog.AlertDialogActivity
import com.github.aldano.androidlib.core.DoLog
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.RaiiInstanceManager
import java.io.Closeable

class LongPressOnKeySettingsFragment:PreferenceFragmentCompat()
{
    /**
     * Does all its work in init; close has no cleanup, so closing it undoes none of the setup.
     */
    private class Created(val fragment:LongPressOnKeySettingsFragment):Closeable,DoLog
    {
        init
        {
            // Throws if the fragment has no context; it is only built from onCreatePreferences.
            val context = fragment.context!!

            // show the informational toast for this screen
            Toast.makeText(context,R.string.activity__long_press_on_key_settings__toast,Toast.LENGTH_LONG).show()

            // initialize the preferences menu
            fragment.addPreferencesFromResource(R.xml.preferences__long_press_on_keys)

            // findPreference is used without a null check, so this key must exist in the XML
            // inflated just above, which is why inflation comes first.
            fragment.findPreference(context.getStringCompat(R.string.preference__custom_trigger_button__key)).onPreferenceClickListener = Preference.OnPreferenceClickListener()
            {
                CustomButtonListActivity.start(it.context,0)
                // Returning true marks the click as handled.
                true
            }
            fragment.findPreference(context.getStringCompat(R.string.preference__touch_and_hold_delay__key)).onPreferenceClickListener = Preference.OnPreferenceClickListener()
            {
                // The dialog's button callback runs on the dialog activity and opens the system
                // accessibility settings from there.
                AlertDialogActivity.start(
                    context,
                    AlertDialogActivity.Params(
                        styleRes = R.style.AppTheme_Dialog,
                        title = context.getStringCompat(R.string.preference__touch_and_hold_delay__title),
                        message = context.getStringCompat(R.string.preference__touch_and_hold_delay__description),
                        buttonText = context.getStringCompat(R.string.preference__touch_and_hold_delay__button_text),
                        callback = {activity ->
                            activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                        }))
                true
            }
        }

        override fun close()
        {
            // do nothing
        }
    }

    private val createdRaiiInstanceManager = RaiiInstanceManager<Created>()

    override fun onCreatePreferences(savedInstanceState:Bundle?,rootKey:String?)
    {
        createdRaiiInstanceManager.open {Created(this)}
    }

    override fun onDetach()
    {
        // Closes the setup object before the fragment finishes detaching.
        createdRaiiInstanceManager.close()
        super.onDetach()
    }
}
