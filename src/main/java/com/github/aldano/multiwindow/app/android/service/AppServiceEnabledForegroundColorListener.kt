/*
 * Tints the floating button's icon with the persisted foreground colour whenever a watched
 * property fires; the property argument is ignored.
 */
package com.github.aldano.multiwindow.app.android.service

import android.graphics.PorterDuff
import android.widget.ImageView
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonForegroundColorPersister

internal class AppServiceEnabledForegroundColorListener(
    private val outer:FloatingButtonUpdater,
    private val floatingButtonView:ImageView
):(ReadOnlyProp<*,*>?)->Unit
{
    override fun invoke(prop:ReadOnlyProp<*,*>?)
    {
        // MULTIPLY scales each icon pixel by the colour, so white areas take the colour fully and
        // transparent areas stay transparent.
        floatingButtonView.drawable.setColorFilter(
            FloatingButtonForegroundColorPersister.get(outer.enabled.appService),
            PorterDuff.Mode.MULTIPLY)
    }
}
