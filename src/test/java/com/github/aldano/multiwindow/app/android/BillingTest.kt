/*
 * Opens the settings screen as the launcher does and drives the purchase and ad banner through
 * BillingClient's test hooks: SKU details set up front, purchases added afterwards, and the
 * billing flows launched recorded. BillingClientFacade.proVersionPurchased is a process-wide prop,
 * so each test starts from an emptied store and tearDown lets a new connection re-read it.
 * Purchase callbacks arrive through the main looper, so each check that follows a purchase runs
 * idle() first.
 */
package com.github.aldano.multiwindow.app.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.github.aldano.lib.prop.value
import com.github.aldano.multiwindow.app.android.activity.AppDrawerLauncherActivity
import com.github.aldano.multiwindow.app.android.activity.SettingsActivity
import com.github.aldano.multiwindow.app.android.view.InAppBannerAdView
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The pro version purchase (donate item) and the ad banner, from the launcher through the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class BillingTest
{
    // Kept so tearDown can destroy the screen; set to null by a test that has already destroyed it
    // itself.
    private var screen:ActivityController<SettingsActivity>? = null
    private val purchased get() = BillingClientFacade.proVersionPurchased.value

    // Empties the purchases, SKU details and launched flows left by any earlier test.
    @Before fun reset() = BillingClient.resetForTests()

    // the store and the process-wide purchased flag outlive a test: empty the one, and let a connection re-read the other
    @After fun tearDown()
    {
        screen?.destroy()
        BillingClient.resetForTests()
        // idle() runs before close so the new connection's callbacks can reset the flag first.
        BillingClientFacade(RuntimeEnvironment.getApplication()).also {idle()}.close()
    }

    // Runs the tasks queued on the main looper, where billing results and the preference and
    // banner updates they cause are posted.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start():SettingsActivity
    {
        // The launcher starts SettingsActivity; that started intent is what opens the screen, as
        // on a device.
        val launcher = Robolectric.buildActivity(AppDrawerLauncherActivity::class.java).setup().get()
        screen = Robolectric.buildActivity(SettingsActivity::class.java,shadowOf(launcher).nextStartedActivity).setup()
        idle()
        return screen!!.get()
    }

    // The donate row is looked up by its key string in the single preference fragment of the
    // screen.
    private fun donate(settings:SettingsActivity):Preference = settings.supportFragmentManager.fragments
        .filterIsInstance<PreferenceFragmentCompat>().single().findPreference(settings.getString(R.string.preference__donate__key))

    // Depth-first: the first InAppBannerAdView found in the tree, or null when there is none.
    private fun View.banner():InAppBannerAdView? = this as? InAppBannerAdView
        ?: (this as? ViewGroup)?.let {g -> (0 until g.childCount).firstNotNullOfOrNull {g.getChildAt(it).banner()}}

    // Null while the banner is not visible; otherwise the request its AdView loaded.
    private fun ad(settings:SettingsActivity) = settings.window.decorView.banner()!!.let {
        if (it.visibility == View.VISIBLE) (it.getChildAt(0) as AdView).loadedAdRequest else null}

    @Test fun donateItemBuysTheProVersion()
    {
        // The SKU's price is shown in the donate item's title, as the "($1.99)" in the asserted
        // title shows.
        BillingClient.setSkuDetailsForTests(SkuDetails("pro_version","Pro version","$1.99","USD"))
        val settings = start()
        val item = donate(settings)
        assertTrue(item.isEnabled)
        assertEquals("Donate and remove ads ($1.99)",item.title)

        item.performClick()
        // One flow is launched, from the settings activity, for the "pro_version" SKU.
        assertEquals(listOf(settings to "pro_version"),BillingClient.billingFlowsLaunchedForTests.map {it.first to it.second.sku})

        // Only an added purchase, once its callback has run, sets the flag and disables the item.
        BillingClient.addPurchaseForTests(Purchase("pro_version"))
        idle()
        assertTrue(purchased)
        assertFalse(item.isEnabled)
    }

    @Test fun adBannerShowsUntilThePurchase()
    {
        val banner = start().window.decorView.banner()!!
        assertEquals(View.VISIBLE,banner.visibility)
        assertNotNull((banner.getChildAt(0) as AdView).loadedAdRequest)

        BillingClient.addPurchaseForTests(Purchase("pro_version"))
        idle()
        assertEquals(View.GONE,banner.visibility)
        // On purchase the banner is hidden and also drops its AdView.
        assertEquals(0,banner.childCount)

        // Removing the banner from its parent unregisters its listener, leaving exactly one fewer.
        val listeners = BillingClientFacade.proVersionPurchased.listeners.size
        (banner.parent as ViewGroup).removeView(banner)
        assertEquals(listeners - 1,BillingClientFacade.proVersionPurchased.listeners.size)
    }

    @Test fun billingConnectionClosesWithTheScreen()
    {
        start()
        // The connection closes with the screen, so a purchase added afterwards is not reported
        // and the flag stays false.
        screen!!.pause().stop().destroy()
        screen = null
        BillingClient.addPurchaseForTests(Purchase("pro_version"))
        idle()
        assertFalse(purchased)
    }

    @Test fun nothingCountsAsBoughtUnpaid()
    {
        val settings = start()
        val item = donate(settings)
        assertFalse(purchased)
        assertTrue(item.isEnabled && item.isVisible)
        assertNotNull(ad(settings))

        // A launched flow with no purchase added leaves the flag false, the item enabled and the
        // ad shown.
        item.performClick()
        idle()
        assertEquals(1,BillingClient.billingFlowsLaunchedForTests.size)
        assertFalse(purchased)
        assertTrue(item.isEnabled)
        assertNotNull(ad(settings))
    }
}
