/*
 * Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms:play-services-ads), which is
 * not served by any registry. A FrameLayout that layouts can inflate; loadAd only records the request, since
 * the stand-in fetches and shows nothing from a network. It reads no attributes of its own.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(context:Context,attrs:AttributeSet? = null):FrameLayout(context,attrs)
{
    /** The request of the last loadAd call, null until then (not in the real SDK: for tests and logs). */
    var loadedAdRequest:AdRequest? = null
        private set

    fun loadAd(adRequest:AdRequest)
    {
        loadedAdRequest = adRequest
        Log.i("AdView","ad requested; the stand-in shows none")
    }
}
