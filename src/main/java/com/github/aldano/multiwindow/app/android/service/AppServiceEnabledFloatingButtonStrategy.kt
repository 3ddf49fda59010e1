/*
 * Holds the two writable properties FloatingButton.Strategy needs, button dimensions and screen
 * orientation data, which the size and screen-dimension listeners in this package keep updated.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.androidlib.floatingbutton.FloatingButton
import com.github.aldano.androidlib.screenmeasurer.OrientationChange
import com.github.aldano.androidlib.screenmeasurer.ScreenMeasurer
import com.github.aldano.lib.prop.DataProp
import com.github.aldano.lib.prop.value
import com.github.aldano.lib.xy.Xy

internal class AppServiceEnabledFloatingButtonStrategy(
    val screenMeasurer:ScreenMeasurer):FloatingButton.Strategy
{
    // Starts at 0 by 0. AppServiceEnabledFloatingButtonSizeListener writes the persisted size
    // over it.
    override val dimensions = DataProp(Xy.ZERO)
    // Seeded from the measurer's orientation at construction time; later values arrive when
    // AppServiceEnabledScreenDimensionsListener copies them in.
    override val screenDimensions:DataProp<OrientationChange> = DataProp(screenMeasurer.orientation.value)
}
