/*
 * Stand-ins for Google Play Billing's SkuDetailsParams and BillingFlowParams (com.android.billingclient:billing,
 * 1.x API; see BillingClient.kt for why a stand-in): what a listings query and a purchase flow ask for. Only
 * in-app items exist in the stand-in, so neither takes a type.
 */
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skusList:List<String>)
{
    class Builder internal constructor()
    {
        private var skusList = listOf<String>()

        fun setSkusList(skusList:List<String>) = apply {this.skusList = skusList.toList()}
        fun build() = SkuDetailsParams(skusList)
    }

    companion object
    {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val sku:String)
{
    class Builder internal constructor()
    {
        private var sku:String? = null

        fun setSku(sku:String) = apply {this.sku = sku}
        fun build() = BillingFlowParams(sku ?: throw IllegalArgumentException("SKU must be set"))
    }

    companion object
    {
        @JvmStatic fun newBuilder() = Builder()
    }
}
