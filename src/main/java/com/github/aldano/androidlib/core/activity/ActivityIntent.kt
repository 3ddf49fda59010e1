package com.github.aldano.androidlib.core.activity

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * A [ContextIntent] for an activity.
 */
class ActivityIntent(intent:(Context)->Intent):ContextIntent(intent)
{
    companion object
    {
        val FACTORY:((Context)->Intent)->ActivityIntent = ::ActivityIntent
    }

    /**
     * Outside an activity (a service, the application) an activity can only be started in a new task.
     */
    override fun startIntent(context:Context,intent:Intent)
    {
        context.startActivity(if (context is Activity) intent else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun getPendingIntent(context:Context,requestCode:Int,intent:Intent,flags:Int):PendingIntent =
        PendingIntent.getActivity(context,requestCode,intent,flags)
}
