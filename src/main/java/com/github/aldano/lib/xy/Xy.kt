/*
 * Immutable, serializable 2D float vector with arithmetic operators. Construction rejects NaN, so
 * any operator whose result is NaN throws; for example, ZERO / 0f gives 0f/0f.
 */
package com.github.aldano.lib.xy

import java.io.Serializable

data class Xy(val x:Float,val y:Float):Serializable
{
    init
    {
        // deny NaN values
        require(!x.isNaN())
        require(!y.isNaN())
    }

    // Squared length, computed once on first access, with no square root.
    val squaredDistance by lazy {
        x*x + y*y
    }

    operator fun plus(other:Xy) = Xy(x = x+other.x,y = y+other.y)
    operator fun minus(other:Xy) = Xy(x = x-other.x,y = y-other.y)
    operator fun times(other:Float) = Xy(x = x*other,y = y*other)
    operator fun div(other:Float) = Xy(x = x/other,y = y/other)

    companion object
    {
        val ZERO = Xy(0f,0f)
    }
}
