package com.github.aldano.androidlib.core.activity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * A [ContextIntent] for a service.
 */
class ServiceIntent(intent:(Context)->Intent):ContextIntent(intent)
{
    companion object
    {
        val FACTORY:((Context)->Intent)->ServiceIntent = ::ServiceIntent
    }

    override fun startIntent(context:Context,intent:Intent)
    {
        context.startService(intent)
    }

    override fun getPendingIntent(context:Context,requestCode:Int,intent:Intent,flags:Int):PendingIntent =
        PendingIntent.getService(context,requestCode,intent,flags)
}
