package com.github.aldano.multiwindow.app.android.activity

import com.github.aldano.multiwindow.app.android.logExceptionSilently

/**
 * Callback for Reddit link errors; it only logs and returns.
 */
internal object RedditErrorHandler:(Throwable)->Unit
{
    override fun invoke(throwable:Throwable)
    {
        // log errors silently; nothing left to do
        logExceptionSilently(throwable)
    }
}
