/*
 * Reports whether the node sits in the split-screen divider window; a node with no window yields
 * false.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo

internal class AppServiceCreatedScreenSplitCheck(private val node:AccessibilityNodeInfo):()->Boolean by
{
    val window = node.window
    window != null && AccessibilityWindowInfo.TYPE_SPLIT_SCREEN_DIVIDER == window.type
}
