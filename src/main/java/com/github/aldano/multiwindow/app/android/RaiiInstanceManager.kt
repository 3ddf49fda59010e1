package com.github.aldano.multiwindow.app.android

import java.io.Closeable

/**
 * Holds at most one instance of a lifetime: open closes the current instance before its
 * replacement is built, so the two never exist side by side.
 */
class RaiiInstanceManager<T:Closeable>
{
    var raiiObject:T? = null
        private set

    fun open(factory:()->T):T
    {
        close()
        return factory().also {raiiObject = it}
    }

    // Cleared before closing, so nothing reached during the close sees the closing instance.
    fun close()
    {
        val previous = raiiObject
        raiiObject = null
        previous?.close()
    }
}
