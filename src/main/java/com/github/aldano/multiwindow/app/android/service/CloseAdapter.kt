/*
 * Makes any object Closeable by handing it to doClose when close is called.
 */
package com.github.aldano.multiwindow.app.android.service

import java.io.Closeable

class CloseAdapter<Wrapee:Any>(
    val wrapee:Wrapee,
    val doClose:(Wrapee)->Unit):Closeable
{
    override fun close() = doClose(wrapee)
}
