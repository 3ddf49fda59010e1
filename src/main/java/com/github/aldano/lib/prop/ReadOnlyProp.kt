package com.github.aldano.lib.prop

/**
 * A value read in a context ([Unit] when it needs none). Each callback in [listeners] runs with
 * this prop after each change of its value.
 */
interface ReadOnlyProp<in C,out T>
{
    val listeners:MutableSet<(ReadOnlyProp<*,*>?)->Unit>

    operator fun get(context:C):T
}
