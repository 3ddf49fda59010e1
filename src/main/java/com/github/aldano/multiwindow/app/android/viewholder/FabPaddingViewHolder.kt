/*
 * Holds a fixed list item with a Unit model, giving a spacer row with nothing to bind.
 */
package com.github.aldano.multiwindow.app.android.viewholder

import android.view.View
import android.view.ViewGroup
import com.github.aldano.androidlib.core.layoutInflater
import com.github.aldano.androidlib.core.viewholder.ViewHolder
import com.github.aldano.multiwindow.app.android.R
import kotlinx.android.extensions.LayoutContainer

class FabPaddingViewHolder private constructor(private val layout: Layout)
    : ViewHolder<Unit>(layout.containerView) {
    override fun onSetModel(oldModel: Unit?, newModel: Unit) {}
    /**
     * Any two Unit models are reported as the same item, since nothing can tell them apart.
     */
    override fun haveTheSameId(oldModel: Unit, newModel: Unit) = true

    companion object {
        fun make(parent: ViewGroup) = FabPaddingViewHolder(Layout(parent))
    }

    private class Layout(
            parent: ViewGroup)
        : LayoutContainer {
        override val containerView: View =
            parent.context.layoutInflater.inflate(R.layout.listitem__fab_padding, parent, false)!!
    }
}
