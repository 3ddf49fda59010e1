/*
 * Saves the floating button's position whenever a watched property fires, reading it from the
 * button and storing it through FloatingButtonPositionPersister.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.androidlib.floatingbutton.FloatingButton
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.lib.prop.value
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPositionPersister

internal class AppServiceEnabledPositionListener(
    private val outer:FloatingButtonUpdater,
    private val floatingButton:FloatingButton
):(ReadOnlyProp<*,*>?)->Unit
{
    override fun invoke(prop:ReadOnlyProp<*,*>?)
    {
        // The portrait-mode scalar is read no matter which orientation is current.
        val scalar = floatingButton.portraitModePositionAsScalar.value
        FloatingButtonPositionPersister.set(outer.enabled.appService, scalar)
    }
}
