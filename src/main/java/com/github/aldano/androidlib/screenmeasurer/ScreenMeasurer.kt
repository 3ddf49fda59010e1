package com.github.aldano.androidlib.screenmeasurer

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.WindowManager
import com.github.aldano.lib.prop.DataProp
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.lib.prop.value
import com.github.aldano.lib.xy.Xy
import java.io.Closeable

/**
 * measures the default display again after each configuration change of [context] (a rotation is
 * one) until closed.
 */
class ScreenMeasurer(private val context:Context):Closeable
{
    private val _orientation = DataProp(measure())
    val orientation:ReadOnlyProp<Unit,OrientationChange> = _orientation

    private val componentCallbacks = object:ComponentCallbacks
    {
        override fun onConfigurationChanged(newConfig:Configuration)
        {
            _orientation.value = measure()
        }

        override fun onLowMemory() = Unit
    }

    init
    {
        context.registerComponentCallbacks(componentCallbacks)
    }

    override fun close() = context.unregisterComponentCallbacks(componentCallbacks)

    @Suppress("DEPRECATION")
    private fun measure():OrientationChange
    {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point().also {display.getRealSize(it)}
        return OrientationChange(Xy(size.x.toFloat(),size.y.toFloat()),display.rotation)
    }
}
