/*
 * A no-argument Boolean function whose result is always true.
 */
package com.github.aldano.multiwindow.app.android.service

internal object AppServiceBoundTrue6:()->Boolean by {true}
