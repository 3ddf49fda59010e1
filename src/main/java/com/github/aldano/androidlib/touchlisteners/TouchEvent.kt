package com.github.aldano.androidlib.touchlisteners

import android.view.View
import com.github.aldano.lib.xy.Xy

/**
 * one pointer's part of a MotionEvent, as the links after [AbstractTouchListener] see it;
 * [position] is on the screen, so moving the touched window doesn't move it.
 */
data class TouchEvent(val type:Type,val pointerId:Int,val position:Xy,val eventTime:Long)
{
    enum class Type {DOWN,MOVE,UP,CANCEL}
}

/**
 * a link of the touch listener chain.
 */
interface TouchEventListener
{
    fun onTouchEvent(view:View,event:TouchEvent)
}
