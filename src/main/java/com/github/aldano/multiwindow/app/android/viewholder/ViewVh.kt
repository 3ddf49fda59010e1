/*
 * Wraps any layout resource, chosen by the caller at creation, as a static row with a Unit model.
 */
package com.github.aldano.multiwindow.app.android.viewholder

import android.view.View
import android.view.ViewGroup
import com.github.aldano.androidlib.core.layoutInflater
import com.github.aldano.androidlib.core.viewholder.ViewHolder

class ViewVh private constructor(view: View)
    : ViewHolder<Unit>(view)
{
    companion object {
        fun create(parent: ViewGroup, layoutResId: Int) = ViewVh(
            parent.context.layoutInflater.inflate(layoutResId, parent, false))
    }

    /**
     * All models match and binding does nothing, so the inflated view is never changed after
     * creation.
     */
    override fun haveTheSameId(oldModel: Unit, newModel: Unit) = true
    override fun onSetModel(oldModel: Unit?, newModel: Unit) {}
}
