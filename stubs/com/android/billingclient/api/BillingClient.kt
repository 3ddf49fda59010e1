/*
 * Stand-in for Google Play Billing's client (com.android.billingclient:billing), after the 1.x API whose
 * Purchase has getSku(), which the app reads. The library is served on Maven (4.0.0, 7.1.1), but those
 * versions have no Purchase.getSku(), and Google Play itself is not here to answer; hence this stand-in, with
 * only the members the app calls.
 *
 * It is a store that sells nothing and where nothing was bought: it offers the listings and holds the purchases
 * that a test's own call sets (the *ForTests members below), none otherwise. A launched billing flow never buys:
 * it ends as if the user had backed out (USER_CANCELED). Like the real client, it answers on the main thread
 * later (posted to the main looper), and a client that is not (or no longer) connected hears nothing.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler

class BillingClient private constructor(context:Context,private val purchasesUpdatedListener:PurchasesUpdatedListener)
{
    object BillingResponse
    {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType
    {
        const val INAPP = "inapp"
    }

    class Builder internal constructor(private val context:Context)
    {
        private var listener:PurchasesUpdatedListener? = null

        fun setListener(listener:PurchasesUpdatedListener) = apply {this.listener = listener}

        fun build() = BillingClient(context,listener ?: throw IllegalArgumentException("Please provide a valid listener for purchases updates."))
    }

    private val mainThread = Handler(context.mainLooper)

    private var isConnected = false

    fun startConnection(listener:BillingClientStateListener)
    {
        isConnected = true
        connectedClients += this
        postWhileConnected {listener.onBillingSetupFinished(BillingResponse.OK)}
    }

    fun endConnection()
    {
        isConnected = false
        connectedClients -= this
    }

    /** Answers with the listings among [params]' SKUs (only in-app items exist here). */
    fun querySkuDetailsAsync(params:SkuDetailsParams,listener:SkuDetailsResponseListener)
    {
        val skuDetails = listings.filter {it.sku in params.skusList}
        postWhileConnected {listener.onSkuDetailsResponse(BillingResponse.OK,skuDetails)}
    }

    /** The purchases made so far (only in-app items exist here, so every [skuType] gets them all). */
    fun queryPurchases(skuType:String) = if (isConnected)
        Purchase.PurchasesResult(BillingResponse.OK,purchases.toList()) else
        Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED,null)

    /** Records the flow, which then ends unbought: the purchases listener hears USER_CANCELED. */
    fun launchBillingFlow(activity:Activity,params:BillingFlowParams):Int
    {
        if (!isConnected) return BillingResponse.SERVICE_DISCONNECTED
        launchedBillingFlows += activity to params
        postWhileConnected {purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED,null)}
        return BillingResponse.OK
    }

    private fun postWhileConnected(reply:()->Unit)
    {
        mainThread.post {if (isConnected) reply()}
    }

    companion object
    {
        @JvmStatic fun newBuilder(context:Context) = Builder(context)

        // the stand-in store, shared by every client of the process
        private val listings = mutableListOf<SkuDetails>()
        private val purchases = mutableListOf<Purchase>()
        private val connectedClients = mutableSetOf<BillingClient>()
        private val launchedBillingFlows = mutableListOf<Pair<Activity,BillingFlowParams>>()

        /** FOR TESTS ONLY (not in the real library): the listings the store offers from now on. */
        @JvmStatic fun setSkuDetailsForTests(vararg skuDetails:SkuDetails)
        {
            listings.clear()
            listings += skuDetails
        }

        /**
         * FOR TESTS ONLY (not in the real library): records [purchase] as made, and tells every connected
         * client's PurchasesUpdatedListener (OK, [purchase]), as a completed purchase flow would. Clients that
         * connect later find it through queryPurchases.
         */
        @JvmStatic fun addPurchaseForTests(purchase:Purchase)
        {
            purchases += purchase
            connectedClients.forEach {client -> client.postWhileConnected {client.purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK,listOf(purchase))}}
        }

        /** FOR TESTS ONLY (not in the real library): the billing flows launched so far, with their activities. */
        @JvmStatic val billingFlowsLaunchedForTests:List<Pair<Activity,BillingFlowParams>> get() = launchedBillingFlows.toList()

        /**
         * FOR TESTS ONLY (not in the real library): empties the store (no listings, no purchases, no launched
         * flows) and forgets the connected clients, as this state outlives a test within one process.
         */
        @JvmStatic fun resetForTests()
        {
            listings.clear()
            purchases.clear()
            connectedClients.clear()
            launchedBillingFlows.clear()
        }
    }
}
