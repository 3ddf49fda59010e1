/*
 * Maps an accessibility node to its descendants, running the lookup through
 * Created.ignoreAndLogException with an empty sequence given as the fallback value.
 */
package com.github.aldano.multiwindow.app.android.service

import android.view.accessibility.AccessibilityNodeInfo
import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

internal class CreatedOnStartCommandFinalWindowsMapper(
    val created:AppService.Created):(AccessibilityNodeInfo)->Sequence<AccessibilityNodeInfo>
{
    override fun invoke(it:AccessibilityNodeInfo):Sequence<AccessibilityNodeInfo>
    {
        // A new Descendants object is built per node and holds this mapper so it can reach
        // created.
        return created.ignoreAndLogException(
            sequenceOf(),
            CreatedOnStartCommandFinalWindowsDescendants(
                this,
                it))
    }
}
