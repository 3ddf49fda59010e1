package com.github.aldano.lib.prop

import java.io.Closeable

/**
 * Runs [callback] once at once with null, then with the changed prop after each change of any of
 * [props], until the returned Closeable is closed.
 */
fun listen(props:List<ReadOnlyProp<*,*>>,callback:(ReadOnlyProp<*,*>?)->Unit):Closeable
{
    // a listener of its own, so the same callback may be registered by several listen calls
    val listener:(ReadOnlyProp<*,*>?)->Unit = {callback(it)}
    props.forEach {it.listeners += listener}
    callback(null)
    return Closeable {props.forEach {it.listeners -= listener}}
}

@JvmName("listenTo")
fun List<ReadOnlyProp<*,*>>.listen(callback:(ReadOnlyProp<*,*>?)->Unit):Closeable = listen(this,callback)
