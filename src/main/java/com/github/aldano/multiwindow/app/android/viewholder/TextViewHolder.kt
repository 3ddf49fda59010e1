/*
 * Shows one String in a platform simple_list_item_1 row, writing it into that layout's text1 view
 * on each bind.
 */
package com.github.aldano.multiwindow.app.android.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.aldano.androidlib.core.layoutInflater
import com.github.aldano.androidlib.core.viewholder.ViewHolder
import kotlinx.android.extensions.LayoutContainer

class TextViewHolder private constructor(private val layout: Layout)
    : ViewHolder<String>(layout.containerView) {
    override fun onSetModel(oldModel: String?, newModel: String) {
        layout.containerView.findViewById<TextView>(android.R.id.text1).text = newModel
    }

    override fun haveTheSameId(oldModel: String, newModel: String): Boolean {
        // The text itself is the identity. Rows with equal text count as the same item, and
        // changed text counts as a different item rather than an update.
        return oldModel == newModel
    }

    companion object {
        fun make(parent: ViewGroup) = TextViewHolder(Layout(parent))
    }

    private class Layout(
            parent: ViewGroup)
        : LayoutContainer {
        /**
         * Inflated without attaching to parent, which only supplies layout params.
         */
        override val containerView: View = parent.context.layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)!!
    }
}
