/*
 * Shows a banner ad in this frame only while the pro version has not been purchased. On attach it
 * derives an enabled flag from the purchase state and listens to that flag. On each flag change it
 * clears the frame and, if the flag is set, inflates a new AdView, loads it with a default
 * AdRequest and adds it. The Closeable handles returned by both listen calls go into a shared
 * queue, which detach drains and closes.
 */
package com.github.aldano.multiwindow.app.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.github.aldano.androidlib.core.layoutInflater
import com.github.aldano.lib.prop.DataProp
import com.github.aldano.lib.prop.listen
import com.github.aldano.lib.prop.value
import com.github.aldano.multiwindow.app.android.BillingClientFacade
import com.github.aldano.multiwindow.app.android.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.io.Closeable
import java.util.concurrent.LinkedBlockingQueue

class InAppBannerAdView(
    context: Context,
    attrs: AttributeSet)
    : FrameLayout(context, attrs) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Created on every attach, so a re-attach starts from a new flag rather than one whose
        // listeners were already closed.
        val shouldBeEnabled = DataProp(false)
        thingsToClose += listOf(BillingClientFacade.proVersionPurchased).listen {
            val newValue = !BillingClientFacade.proVersionPurchased.value
            if (newValue != shouldBeEnabled.value) shouldBeEnabled.value = newValue
        }

        // make the ads visible when it should be visible
        thingsToClose += listOf(shouldBeEnabled).listen {
            // remove all traces of ads
            removeAllViews()
            visibility = View.GONE

            // create ads if it is enabled
            if (shouldBeEnabled.value) {
                // show ads
                visibility = View.VISIBLE

                // inflate a real ad banner
                val realAdView = context.layoutInflater.inflate(R.layout.ad__small_banner__real, this, false) as AdView
                realAdView.loadAd(AdRequest.Builder().build())
                addView(realAdView)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Polls until the queue is empty and closes every handle added since attach. Without this
        // the listeners would outlive the view, and each re-attach would stack another pair.
        while (true) thingsToClose.poll()?.close() ?: break
        super.onDetachedFromWindow()
    }

    private val thingsToClose = LinkedBlockingQueue<Closeable>()
}
