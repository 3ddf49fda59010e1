/*
 * Maps NotificationManager importance levels, from lowest to highest, each holding the platform
 * int for calls that take one.
 */
package com.github.aldano.multiwindow.app.android

import android.app.NotificationManager

enum class Importance(val intValue:Int)
{
    IMPORTANCE_MIN(NotificationManager.IMPORTANCE_MIN),
    IMPORTANCE_LOW(NotificationManager.IMPORTANCE_LOW),
    IMPORTANCE_DEFAULT(NotificationManager.IMPORTANCE_DEFAULT),
    IMPORTANCE_HIGH(NotificationManager.IMPORTANCE_HIGH),
    IMPORTANCE_MAX(NotificationManager.IMPORTANCE_MAX),
}
