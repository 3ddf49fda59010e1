package com.github.aldano.lib.optional

/**
 * A value that may be absent; [nullableValue] is null when it is.
 */
class Opt<out T> private constructor(val nullableValue:T?)
{
    companion object
    {
        fun <T> of():Opt<T> = Opt(null)
        fun <T> of(value:T?):Opt<T> = Opt(value)
    }
}
