package com.github.aldano.multiwindow.app.android.activity

import com.github.aldano.multiwindow.app.android.logExceptionSilently

/**
 * Error callback for the split-screen page link; it only logs and never rethrows.
 */
internal object OfficialSiteForceSplitScreenErrorHandler:(Throwable)->Unit
{
    override fun invoke(throwable:Throwable)
    {
        // log errors silently; nothing left to do
        logExceptionSilently(throwable)
    }
}
