package com.github.aldano.multiwindow.app.android

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.github.aldano.lib.prop.DataProp
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.lib.prop.value
import java.io.Closeable

/**
 * The app's side of Google Play Billing, connected from construction until close(): it loads the listings of
 * every [SkuId], launches purchase flows, and keeps [proVersionPurchased] equal to what the billing client
 * reports. Every answer arrives on the main thread.
 */
class BillingClientFacade(context:Context):Closeable
{
    private var listings:IapListings? = null
    private val onListingsLoaded = mutableListOf<(IapListings)->Unit>()

    private val billingClient = BillingClient.newBuilder(context)
        .setListener {responseCode,purchases ->
            // purchases just made; a cancelled or failed flow changes nothing
            if (responseCode == BillingResponse.OK && hasProVersion(purchases)) proVersionPurchasedData.value = true
        }
        .build()

    init
    {
        billingClient.startConnection(object:BillingClientStateListener
        {
            override fun onBillingSetupFinished(responseCode:Int)
            {
                if (responseCode != BillingResponse.OK) return

                // purchases made earlier (another session, device or install)
                val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                if (purchasesResult.responseCode == BillingResponse.OK) proVersionPurchasedData.value = hasProVersion(purchasesResult.purchasesList)

                val params = SkuDetailsParams.newBuilder().setSkusList(SkuId.values().map {it.id}).build()
                billingClient.querySkuDetailsAsync(params) {code,skuDetailsList ->
                    if (code == BillingResponse.OK && skuDetailsList != null)
                    {
                        val loaded = IapListings(skuDetailsList)
                        listings = loaded
                        onListingsLoaded.forEach {it(loaded)}
                        onListingsLoaded.clear()
                    }
                }
            }

            // what is known so far stays; the next screen connects again
            override fun onBillingServiceDisconnected() {}
        })
    }

    /** Runs [callback] with the listings once they are loaded: at once if they are, never if this closes first. */
    fun doWhenListingsLoaded(callback:(IapListings)->Unit)
    {
        val loaded = listings
        if (loaded != null) callback(loaded) else onListingsLoaded += callback
    }

    /** Starts the purchase flow of [sku] from [activity]; its outcome reaches [proVersionPurchased] if it bought the pro version. */
    fun buy(activity:Activity,sku:SkuId)
    {
        billingClient.launchBillingFlow(activity,BillingFlowParams.newBuilder().setSku(sku.id).build())
    }

    override fun close()
    {
        onListingsLoaded.clear()
        billingClient.endConnection()
    }

    class IapListings(private val skuDetailsList:List<SkuDetails>)
    {
        fun details(sku:SkuId) = skuDetailsList.find {it.sku == sku.id}
    }

    companion object
    {
        val SKU__PRO_VERSION = SkuId.PRO_VERSION

        private val proVersionPurchasedData = DataProp(false)

        /** True only while the billing client reports a purchase of [SKU__PRO_VERSION]; read-only for everyone else. */
        val proVersionPurchased:ReadOnlyProp<Unit,Boolean> = proVersionPurchasedData

        private fun hasProVersion(purchases:List<Purchase>?) = purchases.orEmpty().any {it.sku == SKU__PRO_VERSION.id}
    }
}
