package com.github.aldano.androidlib.core

import android.content.Context

/**
 * The string resource [id], formatted with [formatArgs] when there are any (a string without
 * them is returned as written, so a lone % stays as it is).
 */
fun Context.getStringCompat(id:Int,vararg formatArgs:Any):String =
    if (formatArgs.isEmpty()) getString(id) else getString(id,*formatArgs)

fun getStringCompat(context:Context,id:Int):String = context.getStringCompat(id)
