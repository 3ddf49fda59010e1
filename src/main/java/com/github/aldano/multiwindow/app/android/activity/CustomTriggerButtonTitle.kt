/*
 * Returns the custom trigger button title's string resource id through a no-argument function
 * object.
 */
package com.github.aldano.multiwindow.app.android.activity

import com.github.aldano.multiwindow.app.android.R

object CustomTriggerButtonTitle : () -> Int
{
    override fun invoke(): Int
    {
        return R.string.preference__custom_trigger_button__title
    }
}
