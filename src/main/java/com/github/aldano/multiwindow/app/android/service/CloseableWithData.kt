/*
 * Pairs a floating button mode with the Closeable holding that button's resources. Close only
 * forwards, and FloatingButtonUpdater compares the mode to decide whether to rebuild.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister

import java.io.Closeable

data class CloseableWithData(
    val data:FloatingButtonPersister.Value,
    val closeable:Closeable)
    :Closeable
{
    override fun close() = closeable.close()
}
