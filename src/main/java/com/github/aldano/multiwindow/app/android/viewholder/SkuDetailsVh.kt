/*
 * Binds one product row: a SkuDetails paired with its Purchase, if one exists. Binding shows the
 * title and price, and disables and dims the row once a purchase is present. A click forwards the
 * currently bound model to the callback given at creation. Rows are matched across updates by SKU
 * alone.
 */
package com.github.aldano.multiwindow.app.android.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.github.aldano.androidlib.core.layoutInflater
import com.github.aldano.androidlib.core.viewholder.ViewHolder
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.map
import kotlinx.android.extensions.LayoutContainer

class SkuDetailsVh private constructor(
        val layout: Layout,
        val onClickListener: (ProductListing) -> Unit)
    : ViewHolder<SkuDetailsVh.ProductListing>(layout.containerView)
{
    override fun onSetModel(oldModel: ProductListing?, newModel: ProductListing) {
        val sku = newModel.skuDetails.sku
        // SKUs starting with "android" show the raw SKU. Otherwise the title comes from the map
        // call, falling back to the SKU if that call yields null.
        layout.containerView.findViewById<TextView>(R.id.title).text =
            sku.startsWith("android").not().map {
                newModel.skuDetails.title
            } ?: sku

        // For example, price "$1.99" with code "USD" shows as "$1.99 USD".
        layout.containerView.findViewById<TextView>(R.id.price).text =
            "${newModel.skuDetails.price} ${newModel.skuDetails.priceCurrencyCode}"

        // A row with a purchase is disabled. Both text views copy that state so they render
        // disabled too, and the price drops from alpha 1 to 0.3.
        layout.containerView.isEnabled = newModel.purchase == null

        layout.containerView.findViewById<TextView>(R.id.title).isEnabled = layout.containerView.isEnabled
        layout.containerView.findViewById<TextView>(R.id.price).isEnabled = layout.containerView.isEnabled
        layout.containerView.findViewById<TextView>(R.id.price).alpha = (layout.containerView.isEnabled).map { 1f } ?: 0.3f
    }

    override fun haveTheSameId(oldModel: ProductListing, newModel: ProductListing): Boolean {
        return oldModel.skuDetails.sku == newModel.skuDetails.sku
    }

    init {
        layout.containerView.setOnClickListener {
            // A click while model is null is ignored.
            model?.let {
                onClickListener(it)
            }
        }
    }

    data class ProductListing(
        val skuDetails: SkuDetails,
        val purchase: Purchase?)
    {
        init
        {
            // When a purchase is present, it must carry the same SKU as the details, or
            // construction throws IllegalStateException. A null purchase always passes.
            check(skuDetails.sku == (purchase?.sku ?: skuDetails.sku))
        }
    }

    companion object {
        fun create(parent: ViewGroup, onClickListener: (ProductListing) -> Unit) = SkuDetailsVh(Layout(parent), onClickListener)
    }

    class Layout(val parent: ViewGroup): LayoutContainer {
        override val containerView: View = parent.context.layoutInflater.inflate(R.layout.listitem__donation, parent, false)
    }
}
