/*
 * Sets a preference's summary to the readable string of the floating button setting, read fresh
 * from FloatingButtonPersister; the prop argument is ignored, so null works.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister

internal class FloatingButtonSummaryUpdater(
    private val preference:Preference):(ReadOnlyProp<*, *>?)->Unit
{
    override fun invoke(prop:ReadOnlyProp<*,*>?)
    {
        preference.summary = FloatingButtonPersister.get(preference.context).humanString(preference.context)
    }
}
