/*
 * Converts a platform accessibility window into the app's WindowInfo, keeping its id and
 * translating its type constant into the app's own enum. Five platform types map one to one. Any
 * other value, for example TYPE_MAGNIFICATION_OVERLAY, becomes UNKNOWN.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityWindowInfo
import com.github.aldano.multiwindow.app.android.WindowInfo

internal object AppServiceCreatedWindowInfoMapper:(AccessibilityWindowInfo)->WindowInfo by {source:AccessibilityWindowInfo ->

    // parse out window type
    val windowType = when (source.type) {
        AccessibilityWindowInfo.TYPE_APPLICATION -> WindowInfo.WindowType.APPLICATION
        AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY -> WindowInfo.WindowType.ACCESSIBILITY_OVERLAY
        AccessibilityWindowInfo.TYPE_INPUT_METHOD -> WindowInfo.WindowType.INPUT_METHOD
        AccessibilityWindowInfo.TYPE_SPLIT_SCREEN_DIVIDER -> WindowInfo.WindowType.SPLIT_SCREEN_DIVIDER
        AccessibilityWindowInfo.TYPE_SYSTEM -> WindowInfo.WindowType.SYSTEM
        else -> WindowInfo.WindowType.UNKNOWN
    }

    WindowInfo(
        id = source.id,
        type = windowType)
}
