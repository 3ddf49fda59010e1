/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing, 1.x API, which has getSku();
 * see BillingClient.kt for why a stand-in): a purchase of one SKU, built here from it (the real one parses the
 * store's JSON). Only a test's own call (BillingClient.addPurchaseForTests) puts one in the stand-in store.
 */
package com.android.billingclient.api

class Purchase(val sku:String)
{
    class PurchasesResult(val responseCode:Int,val purchasesList:List<Purchase>?)
}
