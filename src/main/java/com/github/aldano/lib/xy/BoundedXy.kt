/*
 * Holds a 2D position kept inside rectangular bounds and signals every change through onChanged.
 * Assigning position clamps it to the bounds. Assigning bounds re-clamps the current position, so
 * one bounds change signals onChanged twice.
 */
package com.github.aldano.lib.xy

import com.github.aldano.lib.prop.DataProp
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.lib.prop.setValue

class BoundedXy(initialPosition:Xy = Xy.ZERO, initialBounds:XyBounds = XyBounds(0f..0f,0f..0f))
{
    var position = initialPosition
        set(value)
        {
            // Each axis is clamped on its own; for example, with xBounds 0f..10f, setting x to 15f
            // stores 10f.
            field = Xy(x = value.x.coerceIn(bounds.xBounds),y = value.y.coerceIn(bounds.yBounds))
            _onChanged.setValue(Unit)
        }
    var bounds = initialBounds
        set(value)
        {
            field = value
            // re-apply the position so it is clamped to the new bounds
            position = position
            _onChanged.setValue(Unit)
        }
    private val _onChanged = DataProp<Unit>(Unit)
    val onChanged:ReadOnlyProp<Unit,Unit> = _onChanged
}
