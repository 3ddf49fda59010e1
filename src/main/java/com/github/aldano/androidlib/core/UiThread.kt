package com.github.aldano.androidlib.core

import android.os.Handler
import android.os.Looper

/**
 * Runs [block] on the main thread after [delayMillis] milliseconds.
 */
fun postOnUiThread(delayMillis:Long,block:()->Unit)
{
    Handler(Looper.getMainLooper()).postDelayed(block,delayMillis)
}
