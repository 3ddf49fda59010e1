/*
 * Loops an inflated animated drawable by starting it once and restarting it from its end callback.
 */
package com.github.aldano.multiwindow.app.android

import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

class LoopingAnimationImageView(
    context: Context,
    attrs: AttributeSet
) : ImageView(context,attrs)
{
    // restarts the animation whenever it ends so that it loops forever
    private class LoopingCallback(
        val drawable: Animatable2
    ) : Animatable2.AnimationCallback()
    {
        init
        {
            // Starts the first run at construction, before registration; every later run comes
            // from onAnimationEnd.
            onAnimationEnd(null)
        }

        override fun onAnimationEnd(drawable: Drawable?)
        {
            this.drawable.start()
        }
    }

    override fun onFinishInflate()
    {
        super.onFinishInflate()

        // The layout must supply a drawable that implements Animatable2, otherwise this cast
        // throws.
        val drawable = drawable as Animatable2
        drawable.registerAnimationCallback(LoopingCallback(drawable))
    }
}
