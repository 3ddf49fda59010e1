package com.github.aldano.androidlib.core.activity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.io.Serializable

/**
 * An Intent built on demand for a Context ([intent]), which its subclass starts, or wraps in a PendingIntent, as an
 * activity ([ActivityIntent]) or a service ([ServiceIntent]). Serializable so it can travel in another Intent, which
 * holds only when [intent] is a Kotlin lambda (compiled as a Serializable class).
 */
abstract class ContextIntent(val intent:(Context)->Intent):Serializable
{
    fun toIntent(context:Context):Intent = intent(context)

    fun start(context:Context,flags:Int = 0) = startIntent(context,toIntent(context).addFlags(flags))

    /**
     * Callers pass FLAG_UPDATE_CURRENT alone, which Android 12+ (targetSdk 31+) refuses, so every PendingIntent built
     * here is FLAG_IMMUTABLE.
     */
    fun toPendingIntent(context:Context,requestCode:Int,flags:Int):PendingIntent =
        getPendingIntent(context,requestCode,toIntent(context),flags or PendingIntent.FLAG_IMMUTABLE)

    protected abstract fun startIntent(context:Context,intent:Intent)

    protected abstract fun getPendingIntent(context:Context,requestCode:Int,intent:Intent,flags:Int):PendingIntent
}
