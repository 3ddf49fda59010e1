/*
 * Shared lambda taking no arguments that returns null on every call.
 */
package com.github.aldano.multiwindow.app.android.service

object AppServiceEnabledNullLambda:()->Nothing? by {null}
