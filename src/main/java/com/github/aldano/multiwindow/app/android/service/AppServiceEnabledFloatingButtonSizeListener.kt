/*
 * Pushes the persisted floating-button size into the strategy's dimensions whenever a watched
 * property fires, ignoring the property argument.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.lib.prop.value
import com.github.aldano.lib.xy.Xy
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonSizePersister

internal class AppServiceEnabledFloatingButtonSizeListener(
    private val outer:FloatingButtonUpdater,
    private val floatingButtonStrategy:AppServiceEnabledFloatingButtonStrategy
):(ReadOnlyProp<*,*>?)->Unit
{
    override fun invoke(prop:ReadOnlyProp<*,*>?)
    {
        // The stored size is converted to Float and used for both axes, so a stored 48 becomes
        // Xy(48f, 48f): the button is always square.
        val size = FloatingButtonSizePersister.get(outer.enabled.appService).toFloat()
        floatingButtonStrategy.dimensions.value = Xy(size, size)
    }
}
