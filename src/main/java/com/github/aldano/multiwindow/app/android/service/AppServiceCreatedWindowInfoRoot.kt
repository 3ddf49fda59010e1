/*
 * Yields the supplied window's root node each time it is invoked, or null when the window is null.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo

internal class AppServiceCreatedWindowInfoRoot(private val window:AccessibilityWindowInfo?):()->AccessibilityNodeInfo? by {window?.root}
