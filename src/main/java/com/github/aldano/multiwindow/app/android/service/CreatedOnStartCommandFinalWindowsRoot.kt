/*
 * Deferred getter for a window's root node; a null window yields null instead of throwing.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo

internal class CreatedOnStartCommandFinalWindowsRoot(
    private val info:AccessibilityWindowInfo?):()->AccessibilityNodeInfo?
{
    override fun invoke():AccessibilityNodeInfo?
    {
        return info?.root
    }
}
