package com.github.aldano.androidlib.touchlisteners

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.github.aldano.lib.xy.Xy

/**
 * the chain's start: passes each MotionEvent on to [listener] as one [TouchEvent] for each pointer
 * it concerns, and consumes it.
 */
class AbstractTouchListener(private val listener:TouchEventListener):View.OnTouchListener
{
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v:View,event:MotionEvent):Boolean
    {
        // the view's offset on the screen, to place every pointer on the screen
        val offset = Xy(event.rawX-event.x,event.rawY-event.y)
        fun send(type:TouchEvent.Type,index:Int) = listener.onTouchEvent(v,TouchEvent(
            type,event.getPointerId(index),offset+Xy(event.getX(index),event.getY(index)),event.eventTime))
        when (event.actionMasked)
        {
            MotionEvent.ACTION_DOWN,MotionEvent.ACTION_POINTER_DOWN -> send(TouchEvent.Type.DOWN,event.actionIndex)
            MotionEvent.ACTION_MOVE -> for (i in 0 until event.pointerCount) send(TouchEvent.Type.MOVE,i)
            MotionEvent.ACTION_UP,MotionEvent.ACTION_POINTER_UP -> send(TouchEvent.Type.UP,event.actionIndex)
            MotionEvent.ACTION_CANCEL -> for (i in 0 until event.pointerCount) send(TouchEvent.Type.CANCEL,i)
        }
        return true
    }
}
