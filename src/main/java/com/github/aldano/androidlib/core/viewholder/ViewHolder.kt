package com.github.aldano.androidlib.core.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row bound to a model: [set_model] stores it and lets [onSetModel] show it.
 */
abstract class ViewHolder<T>(view:View):RecyclerView.ViewHolder(view)
{
    /**
     * The bound model; null until the first [set_model].
     */
    var model:T? = null
        private set

    fun set_model(model:T)
    {
        // the previous model is handed on only when it stands for the same item, so a recycled
        // row is drawn afresh
        val oldModel = this.model?.takeIf {haveTheSameId(it,model)}
        this.model = model
        onSetModel(oldModel,model)
    }

    abstract fun onSetModel(oldModel:T?,newModel:T)

    abstract fun haveTheSameId(oldModel:T,newModel:T):Boolean
}
