package com.github.aldano.multiwindow.app.android.activity

import com.github.aldano.multiwindow.app.android.logExceptionSilently

/**
 * Callback for Discord link errors; it only logs and returns.
 */
internal object DiscordErrorHandler:(Throwable)->Unit
{
    override fun invoke(throwable:Throwable)
    {
        // log errors silently; nothing left to do
        logExceptionSilently(throwable)
    }
}
