/*
 * a listener that disables the preference once the pro version has been purchased.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.lib.prop.value
import com.github.aldano.multiwindow.app.android.BillingClientFacade

/**
 * sets the [android.R.attr.enabled] attribute of [target] to false if a pro
 * version purchase is made.
 */
class ProVersionEnabledCallback(
    private val target: Preference,
) : ((ReadOnlyProp<*, *>?) -> Unit) {
    override fun invoke(prop: ReadOnlyProp<*, *>?) {
        // the passed prop is ignored; the global purchased flag is read on each call.
        target.isEnabled = !BillingClientFacade.proVersionPurchased.value
    }
}
