package com.github.aldano.lib.prop

/**
 * A [ReadOnlyProp] that can also be set; subclasses store the value in [doSet] and read it in
 * [doGet]. Every set notifies the listeners, even when the value is the same as before.
 */
abstract class Prop<C,T>:ReadOnlyProp<C,T>
{
    override val listeners:MutableSet<(ReadOnlyProp<*,*>?)->Unit> = mutableSetOf()

    protected abstract fun doGet(context:C):T
    protected abstract fun doSet(context:C,value:T)

    override operator fun get(context:C):T = doGet(context)

    operator fun set(context:C,value:T)
    {
        doSet(context,value)
        // a copy, so listeners may add or remove listeners while being notified
        listeners.toList().forEach {it(this)}
    }
}
