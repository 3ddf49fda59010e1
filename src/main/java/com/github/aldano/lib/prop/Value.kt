package com.github.aldano.lib.prop

/*
 * Shorthands for props that need no context.
 */

val <T> ReadOnlyProp<Unit,T>.value:T
    get() = get(Unit)

var <T> Prop<Unit,T>.value:T
    get() = get(Unit)
    set(value) = set(Unit,value)

@JvmName("setValueOf")
fun <T> Prop<Unit,T>.setValue(value:T) = set(Unit,value)
