package com.github.aldano.multiwindow.app.android.activity

import com.github.aldano.multiwindow.app.android.logExceptionSilently

/**
 * Callback for privacy policy link errors; it logs and does nothing else.
 */
internal object PrivacyPolicyErrorHandler:(Throwable)->Unit
{
    override fun invoke(throwable:Throwable)
    {
        // log errors silently; nothing left to do
        logExceptionSilently(throwable)
    }
}
