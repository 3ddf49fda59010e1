package com.github.aldano.lib.prop

import com.github.aldano.lib.optional.Opt
import java.io.Closeable

/**
 * Owns the value it holds: a value is closed when another replaces it, and the held one when this
 * prop is closed (it then holds nothing, and may be set again).
 */
class RaiiProp<T:Closeable>(initial:Opt<T>):Prop<Unit,Opt<T>>(),Closeable
{
    private var held = initial

    override fun doGet(context:Unit):Opt<T> = held

    override fun doSet(context:Unit,value:Opt<T>)
    {
        val replaced = held
        held = value
        replaced.nullableValue?.close()
    }

    override fun close() = set(Unit,Opt.of())
}

fun <T:Closeable> RaiiProp<T>.getNullableValue():T? = value.nullableValue

val <T:Closeable> RaiiProp<T>.nullableValue:T?
    @JvmName("nullableValue") get() = getNullableValue()

/**
 * Setting runs the factory (after closing the held value) and holds its result, or nothing when it
 * returns null.
 */
var <T:Closeable> RaiiProp<T>.mutableNullableValue:()->T?
    get() = {getNullableValue()}
    set(nullableFactory) = setValue(factory = {Opt.of(nullableFactory())})

/**
 * Closes the held value before the factory makes its replacement.
 */
infix fun <T:Closeable> RaiiProp<T>.setValue(factory:()->Opt<T>)
{
    close()
    value = factory()
}
