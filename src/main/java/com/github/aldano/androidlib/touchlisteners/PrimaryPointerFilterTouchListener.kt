package com.github.aldano.androidlib.touchlisteners

import android.view.View

/**
 * passes on only the events of the first pointer to go down, until it goes up or is cancelled;
 * other fingers touching meanwhile are ignored.
 */
class PrimaryPointerFilterTouchListener(private val listener:TouchEventListener):TouchEventListener
{
    private var primaryPointerId:Int? = null

    override fun onTouchEvent(view:View,event:TouchEvent)
    {
        if (event.type == TouchEvent.Type.DOWN && primaryPointerId == null) primaryPointerId = event.pointerId
        if (event.pointerId != primaryPointerId) return
        if (event.type == TouchEvent.Type.UP || event.type == TouchEvent.Type.CANCEL) primaryPointerId = null
        listener.onTouchEvent(view,event)
    }
}
