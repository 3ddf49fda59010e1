/*
 * Stand-in for the Crashlytics SDK (com.crashlytics.android:crashlytics), which is not served by any registry.
 * Only what the app calls: the kit handed to Fabric.with, and logException, which writes the exception to the
 * device log instead of sending a crash report.
 */
package com.crashlytics.android

import android.util.Log
import io.fabric.sdk.android.Kit

class Crashlytics:Kit()
{
    companion object
    {
        private const val TAG = "Crashlytics"

        @JvmStatic fun logException(throwable:Throwable)
        {
            Log.e(TAG,"non-fatal exception",throwable)
        }
    }
}
