package com.github.aldano.lib.closeablegroup

import java.io.Closeable

/**
 * Closes what was added to it, the last added first, and is empty afterwards.
 */
class CloseableGroup:Closeable
{
    private val closeables = mutableListOf<Closeable>()

    operator fun plusAssign(closeable:Closeable)
    {
        closeables += closeable
    }

    override fun close()
    {
        while (closeables.isNotEmpty()) closeables.removeAt(closeables.lastIndex).close()
    }
}
