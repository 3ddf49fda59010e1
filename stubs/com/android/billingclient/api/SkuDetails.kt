/*
 * Stand-in for Google Play Billing's SkuDetails (com.android.billingclient:billing, see BillingClient.kt for
 * why a stand-in): a store listing, built here from its fields (the real one parses the store's JSON).
 */
package com.android.billingclient.api

class SkuDetails(val sku:String,val title:String,val price:String,val priceCurrencyCode:String)
