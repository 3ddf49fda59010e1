/*
 * Function object forwarding each Throwable to logExceptionSilently.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.multiwindow.app.android.logExceptionSilently

internal object CreatedOnStartCommandLogReference3:(Throwable)->Unit by ::logExceptionSilently
