package com.github.aldano.multiwindow.app.android.activity

import com.github.aldano.multiwindow.app.android.logExceptionSilently

/**
 * Passed as onError to tryOpenLink; it only logs the error and never rethrows.
 */
internal object OfficialSiteHomeErrorHandler:(Throwable)->Unit
{
    override fun invoke(throwable:Throwable)
    {
        // log errors silently; nothing left to do
        logExceptionSilently(throwable)
    }
}
