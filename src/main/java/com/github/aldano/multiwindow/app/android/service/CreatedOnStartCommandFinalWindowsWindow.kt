/*
 * Deferred getter returning the accessibility window that holds the node, read when called, not
 * when constructed; the result may be null.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo

internal class CreatedOnStartCommandFinalWindowsWindow(
    private val node:AccessibilityNodeInfo):()->AccessibilityWindowInfo?
{
    override fun invoke():AccessibilityWindowInfo?
    {
        return node.window
    }
}
