/*
 * Returns the string resource id of the on label through a no-argument function object.
 */
package com.github.aldano.multiwindow.app.android.activity

import com.github.aldano.multiwindow.app.android.R

object OnLabelProvider : () -> Int
{
    override fun invoke(): Int
    {
        return R.string.on
    }
}
