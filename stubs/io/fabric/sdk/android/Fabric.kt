/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), which is not served by any registry. Only what the app
 * calls: Fabric.with(context, kits), which records the kits it was started with and logs them.
 */
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

/** A kit that Fabric starts (Crashlytics is the only one the app hands over). */
abstract class Kit

class Fabric private constructor(val kits:List<Kit>)
{
    companion object
    {
        private const val TAG = "Fabric"

        @JvmStatic fun with(context:Context,vararg kits:Kit):Fabric
        {
            Log.i(TAG,"started in ${context.packageName} with ${kits.map {it::class.java.simpleName}}")
            return Fabric(kits.toList())
        }
    }
}
