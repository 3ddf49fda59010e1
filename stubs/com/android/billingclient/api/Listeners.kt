/*
 * Stand-ins for Google Play Billing's listener interfaces (com.android.billingclient:billing, 1.x API with
 * int response codes, see BillingClient.kt for why a stand-in). Declared `fun interface`, so Kotlin callers
 * can pass lambdas, as they can for the real Java interfaces.
 */
package com.android.billingclient.api

fun interface PurchasesUpdatedListener
{
    /** [purchases] holds the purchases just made, when [responseCode] is OK. */
    fun onPurchasesUpdated(responseCode:Int,purchases:List<Purchase>?)
}

interface BillingClientStateListener
{
    fun onBillingSetupFinished(responseCode:Int)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener
{
    fun onSkuDetailsResponse(responseCode:Int,skuDetailsList:List<SkuDetails>?)
}
