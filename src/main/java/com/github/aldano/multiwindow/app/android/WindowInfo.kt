/*
 * Pairs a window's integer id with a window category; data-class equality compares both fields.
 */
package com.github.aldano.multiwindow.app.android

import java.io.Serializable

data class WindowInfo(
    val id: Int,
    val type: WindowType,
) : Serializable
{
    enum class WindowType
    {
        SYSTEM,
        APPLICATION,
        SPLIT_SCREEN_DIVIDER,
        ACCESSIBILITY_OVERLAY,
        INPUT_METHOD,
        UNKNOWN
    }
}
