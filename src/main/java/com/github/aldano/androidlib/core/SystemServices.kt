package com.github.aldano.androidlib.core

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.os.Vibrator
import android.view.LayoutInflater

/*
 * Callers reach some of these both as properties and as functions; each form is one line.
 */

val Context.layoutInflater:LayoutInflater
    get() = LayoutInflater.from(this)

@JvmName("layoutInflaterOf")
fun Context.getLayoutInflater():LayoutInflater = layoutInflater

@JvmName("layoutInflaterFor")
fun getLayoutInflater(context:Context):LayoutInflater = context.layoutInflater

val Context.notificationManager:NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

@JvmName("notificationManagerOf")
fun Context.getNotificationManager():NotificationManager = notificationManager

val Context.clipboardManager:ClipboardManager
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

@JvmName("clipboardManagerOf")
fun Context.getClipboardManager():ClipboardManager = clipboardManager

fun Context.getVibrator():Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
