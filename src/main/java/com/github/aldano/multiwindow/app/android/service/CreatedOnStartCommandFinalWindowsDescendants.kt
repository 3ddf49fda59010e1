/*
 * Deferred call listing a node's descendants through the mapper's Created instance; the mapper
 * hands it to ignoreAndLogException instead of calling getDescendants directly.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityNodeInfo
import kotlin.sequences.Sequence

internal class CreatedOnStartCommandFinalWindowsDescendants(
    private val mapper:CreatedOnStartCommandFinalWindowsMapper,
    private val node:AccessibilityNodeInfo):()->Sequence<AccessibilityNodeInfo>
{
    override fun invoke():Sequence<AccessibilityNodeInfo>
    {
        return mapper.created.getDescendants(node)
    }
}
