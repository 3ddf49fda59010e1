package com.github.aldano.androidlib.touchlisteners

import android.view.View
import com.github.aldano.lib.optional.Opt
import com.github.aldano.lib.xy.Xy

/**
 * gives each gesture (from a DOWN to its UP or CANCEL) to a new [Session] made by [sessionFactory].
 */
class TouchHandler(private val sessionFactory:SessionFactory):TouchEventListener
{
    private var session:Session? = null

    override fun onTouchEvent(view:View,event:TouchEvent)
    {
        if (event.type == TouchEvent.Type.DOWN) session = sessionFactory.newSession(view,event)
        else session?.onTouchEvent(event)
        if (event.type == TouchEvent.Type.UP || event.type == TouchEvent.Type.CANCEL) session = null
    }

    interface SessionFactory
    {
        fun newSession(view:View,down:TouchEvent):Session
    }

    /**
     * one gesture: gets every event after its DOWN.
     */
    interface Session
    {
        fun onTouchEvent(event:TouchEvent)
    }

    /**
     * what a gesture does; an empty slot does nothing. [doubleTap] and [dragAfterDoubleTap] are
     * not detected by [DefaultTouchSessionFactory], which ignores them.
     */
    class Actions(
        val tap:Opt<OneShotAction>,
        val doubleTap:Opt<OneShotAction>,
        val longPress:Opt<OneShotAction>,
        val drag:Opt<DragAction>,
        val dragAfterDoubleTap:Opt<DragAction>,
        val dragAfterLongPress:Opt<DragAction>)

    interface OneShotAction
    {
        fun doAction(v:View)
    }

    interface DragAction
    {
        /**
         * [firstPosition] is where the finger went down, on the screen.
         */
        fun dragStart(firstPosition:Xy,eventTime:Long):DragContinuation

        interface DragContinuation
        {
            /**
             * [deltaPosition] is [currentPosition] less the drag's first position.
             */
            fun dragContinue(currentPosition:Xy,deltaPosition:Xy,eventTime:Long)
            fun dragEnd(flingVelocity:Velocity,eventTime:Long)
        }

        data class Velocity(val pixelsPerSecond:Xy)
    }
}
