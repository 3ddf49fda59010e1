/*
 * Sends the user from an AlertDialogActivity to the system accessibility settings with a guiding
 * toast. If no app can open that screen, it opens the main settings screen and shows two toasts
 * instead.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import com.github.aldano.androidlib.alertdialog.AlertDialogActivity
import com.github.aldano.multiwindow.app.android.R

internal object ShowAccessibilityGuide:(AlertDialogActivity)->Unit,java.io.Serializable
{
    override fun invoke(activity:AlertDialogActivity)
    {
        try
        {
            activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            // This toast runs only after startActivity returns; if that call throws, the toast is
            // skipped and the fallback path runs.
            Toast.makeText(activity,R.string.activity__guide_dialog__toast,Toast.LENGTH_LONG).show()
        }
        catch (e:ActivityNotFoundException)
        {
            // fallback to the main settings screen when the
            // accessibility settings screen cannot be opened
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
            Toast.makeText(activity,R.string.activity__guide_dialog__fallback_toast_1,Toast.LENGTH_LONG).show()
            // Both long toasts are queued, so they show one after the other.
            Toast.makeText(activity,R.string.activity__guide_dialog__fallback_toast_2,Toast.LENGTH_LONG).show()
        }
    }

}
