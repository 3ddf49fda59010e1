/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms:play-services-ads), which is not
 * served by any registry. Only what the app calls: AdRequest.Builder().build(); the request carries nothing.
 */
package com.google.android.gms.ads

class AdRequest private constructor()
{
    class Builder
    {
        fun build() = AdRequest()
    }
}
