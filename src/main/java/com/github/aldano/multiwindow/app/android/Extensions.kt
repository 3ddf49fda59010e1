/*
 * Boolean.map runs block only when the receiver is true and otherwise gives null.
 * logExceptionSilently reports to Crashlytics and swallows any failure of that report.
 */
package com.github.aldano.multiwindow.app.android

import com.crashlytics.android.Crashlytics

fun <R:Any> Boolean.map(block:() -> R) = if (this) block() else null

/**
 * Without this JvmName, the extension and the top-level function would compile to the same static
 * JVM signature.
 */
@JvmName("logThisExceptionSilently")
fun Throwable.logExceptionSilently() = logExceptionSilently(this)

fun logExceptionSilently(e:Throwable) {
    runCatching { Crashlytics.logException(e) }
}
