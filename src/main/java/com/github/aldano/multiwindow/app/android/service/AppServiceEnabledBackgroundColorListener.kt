/*
 * Repaints the floating button's background with the persisted background colour whenever a
 * watched property fires; the property argument is ignored and may be null.
 */
package com.github.aldano.multiwindow.app.android.service

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.github.aldano.lib.prop.ReadOnlyProp
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonBackgroundColorPersister

internal class AppServiceEnabledBackgroundColorListener(
    private val outer:FloatingButtonUpdater,
    private val floatingButtonView:ImageView
):(ReadOnlyProp<*,*>?)->Unit
{
    // The background is cast to GradientDrawable, so a view with any other background, or none,
    // makes this call throw.
    override fun invoke(prop:ReadOnlyProp<*,*>?)
    {
        (floatingButtonView.background as GradientDrawable)
            .setColor(FloatingButtonBackgroundColorPersister.get(outer.enabled.appService))
    }
}
