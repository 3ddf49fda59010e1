/*
 * Copies the screen measurer's current orientation into the floating-button strategy each time a
 * watched property fires.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.androidlib.screenmeasurer.ScreenMeasurer
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.lib.prop.value

internal class AppServiceEnabledScreenDimensionsListener(
    private val floatingButtonStrategy:AppServiceEnabledFloatingButtonStrategy,
    private val screenMeasurer:ScreenMeasurer
):(ReadOnlyProp<*,*>?)->Unit
{
    override fun invoke(prop:ReadOnlyProp<*,*>?)
    {
        // Reads the measurer at call time; the passed property is ignored, so any trigger works.
        floatingButtonStrategy.screenDimensions.value = screenMeasurer.orientation.value
    }
}
