/*
 * Runs created.getDescendants(node) inside created.ignoreAndLogException, which is handed an empty
 * sequence as the fallback result.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityNodeInfo

internal class AppServiceCreatedWindowInfoDescendants(private val created:AppService.Created):(AccessibilityNodeInfo)->Sequence<AccessibilityNodeInfo> by
{node:AccessibilityNodeInfo ->
    created.ignoreAndLogException(result = sequenceOf<AccessibilityNodeInfo>())
    {
        created.getDescendants(node)
    }
}
