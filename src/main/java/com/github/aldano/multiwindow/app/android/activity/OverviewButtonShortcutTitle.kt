/*
 * Returns the overview button shortcut title's string resource id through a no-argument function
 * object.
 */
package com.github.aldano.multiwindow.app.android.activity

import com.github.aldano.multiwindow.app.android.R

object OverviewButtonShortcutTitle : () -> Int
{
    override fun invoke(): Int
    {
        return R.string.preference__is_overview_button_shortcut_enabled__title
    }
}
