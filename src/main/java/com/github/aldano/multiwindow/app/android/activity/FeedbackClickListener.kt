/*
 * Builds a feedback email when the preference is clicked and shows it through a chooser. The
 * intent is a mailto SENDTO intent whose subject and body come from string resources, and the body
 * is followed by a block of app and device details.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.preference.Preference
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.multiwindow.app.android.R

internal class FeedbackClickListener(
    private val preference:Preference):Preference.OnPreferenceClickListener
{
    override fun onPreferenceClick(clicked:Preference?):Boolean
    {
        // joinToString wraps the block in two newlines on each side, which sets it apart from the
        // body, and each empty entry becomes a blank line between the app, SDK and hardware
        // groups.
        val deviceInfo = listOf(
            "app version_name: 2.14.0",
            "app version_hash: eceb48d",
            "",
            "android sdk_int: ${Build.VERSION.SDK_INT}",
            "",
            "product: ${Build.PRODUCT}",
            "device: ${Build.DEVICE}",
            "board: ${Build.BOARD}",
            "manufacturer: ${Build.MANUFACTURER}",
            "brand: ${Build.BRAND}",
            "model: ${Build.MODEL}",
            "bootloader: ${Build.BOOTLOADER}"
        ).joinToString("\n","\n\n","\n\n")

        // A mailto URI used with ACTION_SENDTO limits the possible targets to apps that handle
        // email addresses.
        val sendtoUri = Uri.fromParts(
            "mailto",
            preference.context.getStringCompat(R.string.preference__feedback__email),
            null
        )
        val intent = Intent(Intent.ACTION_SENDTO,sendtoUri)
        intent.putExtra(Intent.EXTRA_SUBJECT,preference.context.getStringCompat(R.string.preference__feedback__email_subject))
        intent.putExtra(Intent.EXTRA_TEXT,preference.context.getStringCompat(R.string.preference__feedback__email_body)+deviceInfo)
        preference.context.startActivity(Intent.createChooser(intent,preference.context.getStringCompat(R.string.preference__feedback__email_chooser)))
        return true
    }
}
