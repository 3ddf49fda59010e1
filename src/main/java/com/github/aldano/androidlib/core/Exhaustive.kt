package com.github.aldano.androidlib.core

/**
 * Returns this unchanged. Called on a `when`, it makes that `when` an expression, which the
 * compiler then requires to cover every case.
 */
fun <T> T.exhaustive():T = this
