package com.github.aldano.androidlib.core

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

fun Context.getColorCompat(id:Int):Int = ContextCompat.getColor(this,id)

fun Context.getDrawableCompat(id:Int):Drawable? = ContextCompat.getDrawable(this,id)
