/*
 * Constant predicate reporting the service as enabled: every call returns true.
 */
package com.github.aldano.multiwindow.app.android.service

object AppServiceEnabledIsServiceEnabled:()->Boolean by {true}
