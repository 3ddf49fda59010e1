/*
 * Function object delegating every Throwable to logExceptionSilently.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.multiwindow.app.android.logExceptionSilently

internal object CreatedOnStartCommandLogReference4:(Throwable)->Unit by ::logExceptionSilently
