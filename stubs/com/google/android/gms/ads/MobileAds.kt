/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served by
 * any registry. Only what the app calls: initialize(context, appId), which logs the app id; nothing is fetched.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds
{
    @JvmStatic fun initialize(context:Context,applicationCode:String)
    {
        Log.i("MobileAds","initialized for $applicationCode in ${context.packageName}")
    }
}
