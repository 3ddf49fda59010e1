/*
 * Drag handler that ignores drags: dragStart hands back itself as the continuation, and the
 * continue and end callbacks do nothing.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.androidlib.touchlisteners.TouchHandler
import com.github.aldano.lib.xy.Xy

internal class AppServiceEnabledNoopDragAction:TouchHandler.DragAction,TouchHandler.DragAction.DragContinuation
{
    override fun dragStart(firstPosition:Xy,eventTime:Long):AppServiceEnabledNoopDragAction
    {
        // Returning this lets a single instance act as both the action and its continuation.
        return this
    }

    override fun dragContinue(currentPosition:Xy,deltaPosition:Xy,eventTime:Long)
    {
    }

    override fun dragEnd(flingVelocity:TouchHandler.DragAction.Velocity,eventTime:Long)
    {
    }
}
