/*
 * a listener that receives the latest in-app purchase listings, finds the pro version's price, and
 * writes it into the preference's title through a formatted string resource.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.multiwindow.app.android.BillingClientFacade
import com.github.aldano.multiwindow.app.android.R

/**
 * sets the [android.R.attr.title] of [target] to a string containing the price
 * of pro version upgrade whenever the price of the pro version changes.
 */
class PriceTitleCallback(
    private val target: Preference,
) : ((BillingClientFacade.IapListings) -> Unit) {
    override fun invoke(listings: BillingClientFacade.IapListings) {
        // if the listings have no details for the pro version SKU, or no price, the title keeps
        // its previous text.
        val proVersionPriceWithCurrency = listings
            .details(BillingClientFacade.SKU__PRO_VERSION)
            ?.price
            ?: return
        target.title = target.context.getStringCompat(
            R.string.preference__donate__title_with_price,
            proVersionPriceWithCurrency
        )
    }
}
