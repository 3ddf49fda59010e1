package com.github.aldano.androidlib.touchlisteners

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import com.github.aldano.lib.xy.Xy

/**
 * tells the gestures apart as the OS does: a tap is an UP before the long-press timeout without
 * moving past the touch slop; a long press fires when the timeout passes without such a move; a
 * move past the slop starts a drag: [TouchHandler.Actions.drag] before the long press fired,
 * [TouchHandler.Actions.dragAfterLongPress] after.
 */
class DefaultTouchSessionFactory(
    private val actions:TouchHandler.Actions,
    private val osTimeouts:OsTimeouts):TouchHandler.SessionFactory
{
    class OsTimeouts
    {
        val longPressTimeout get() = ViewConfiguration.getLongPressTimeout().toLong()
        fun touchSlop(context:Context) = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun newSession(view:View,down:TouchEvent):TouchHandler.Session = Session(view,down)

    private inner class Session(private val view:View,private val down:TouchEvent):TouchHandler.Session
    {
        private val touchSlop = osTimeouts.touchSlop(view.context).toFloat()
        private var isLongPressed = false
        private var isDragging = false
        private var drag:TouchHandler.DragAction.DragContinuation? = null
        private val velocityTracker = VelocityTracker.obtain()
        private val longPress = Runnable {
            isLongPressed = true
            actions.longPress.nullableValue?.doAction(view)
        }

        init
        {
            track(down)
            view.postDelayed(longPress,osTimeouts.longPressTimeout)
        }

        override fun onTouchEvent(event:TouchEvent)
        {
            track(event)
            when (event.type)
            {
                TouchEvent.Type.DOWN -> Unit
                TouchEvent.Type.MOVE ->
                {
                    if (!isDragging && (event.position-down.position).squaredDistance > touchSlop*touchSlop)
                    {
                        isDragging = true
                        view.removeCallbacks(longPress)
                        drag = (if (isLongPressed) actions.dragAfterLongPress else actions.drag)
                            .nullableValue?.dragStart(down.position,down.eventTime)
                    }
                    drag?.dragContinue(event.position,event.position-down.position,event.eventTime)
                }
                TouchEvent.Type.UP ->
                {
                    velocityTracker.computeCurrentVelocity(1000)
                    val velocity = TouchHandler.DragAction.Velocity(Xy(velocityTracker.xVelocity,velocityTracker.yVelocity))
                    end()
                    if (!isDragging && !isLongPressed) actions.tap.nullableValue?.doAction(view)
                    drag?.dragEnd(velocity,event.eventTime)
                }
                TouchEvent.Type.CANCEL ->
                {
                    end()
                    drag?.dragEnd(TouchHandler.DragAction.Velocity(Xy.ZERO),event.eventTime)
                }
            }
        }

        private fun end()
        {
            view.removeCallbacks(longPress)
            velocityTracker.recycle()
        }

        private fun track(event:TouchEvent)
        {
            val motionEvent = MotionEvent.obtain(down.eventTime,event.eventTime,MotionEvent.ACTION_MOVE,event.position.x,event.position.y,0)
            velocityTracker.addMovement(motionEvent)
            motionEvent.recycle()
        }
    }
}
