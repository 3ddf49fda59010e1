/*
 * Returns the window holding the given node, read again on each call; it is null when the platform
 * reports none.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo

internal class AppServiceCreatedWindowOfNode(private val node:AccessibilityNodeInfo):()->AccessibilityWindowInfo? by {node.window}
