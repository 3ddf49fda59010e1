/*
 * A rectangle given as closed x and y ranges; construction throws IllegalArgumentException if
 * either range is reversed.
 */
package com.github.aldano.lib.xy

import kotlin.ranges.ClosedFloatingPointRange

data class XyBounds(val xBounds:ClosedFloatingPointRange<Float>,val yBounds:ClosedFloatingPointRange<Float>)
{
    init
    {
        require(xBounds.start <= xBounds.endInclusive)
        require(yBounds.start <= yBounds.endInclusive)
    }
}
