/*
 * Shows every custom button as a row with a switch and lets the user choose which buttons are
 * listened to. The Created object is built in onCreate and closed in onDestroy. It inflates the
 * screen, wires the toolbar, the list and the add button, and subscribes to both persisters. Each
 * time the block passed to listen runs, it rebuilds the adapter's map from both persisted sets.
 * Tapping a row flips that row's flag in the map and writes the names of all selected rows back to
 * the listening persister.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.aldano.androidlib.core.activity.ActivityIntent
import com.github.aldano.androidlib.core.activity.ContextCompanionWithStart
import com.github.aldano.androidlib.core.getLayoutInflater
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.androidlib.core.viewholder.ViewHolder
import com.github.aldano.lib.prop.listen
import com.github.aldano.multiwindow.app.android.AllCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.ListeningCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.RaiiInstanceManager
import com.github.aldano.multiwindow.app.android.viewholder.FabPaddingViewHolder
import com.github.aldano.multiwindow.app.android.viewholder.TextViewHolder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.Closeable
import java.io.Serializable
import java.util.Stack
import kotlinx.android.extensions.LayoutContainer

class CustomButtonListActivity:AppCompatActivity()
{
    /**
     * Holds this activity's Created instance between onCreate and onDestroy.
     */
    private val created = RaiiInstanceManager<Created>()

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate because the Created constructor calls setContentView and
        // setSupportActionBar on this activity.
        created.open {Created(this)}
    }

    override fun onDestroy()
    {
        // Closed before super.onDestroy, so the subscriptions are released while the activity is
        // still intact.
        created.close()
        super.onDestroy()
    }

    private class Created(val activity:CustomButtonListActivity):Closeable
    {
        // The layout is inflated against the content frame only for its layout params
        // (attachToRoot is false), and init then installs it with setContentView.
        val layout = Layout(activity.findViewById(android.R.id.content))
        private val adapter = RecyclerViewAdapter(activity)
        // Collects subscriptions made in init. close empties it in last-in, first-out order.
        private val thingsToClose = Stack<Closeable>()

        init {
            activity.setContentView(layout.containerView)
            activity.setSupportActionBar(layout.containerView?.findViewById<Toolbar>(R.id.detail_toolbar))
            layout.containerView?.findViewById<RecyclerView>(R.id.recycler_view__custom_buttons)?.adapter = adapter
            layout.containerView?.findViewById<RecyclerView>(R.id.recycler_view__custom_buttons)?.layoutManager = LinearLayoutManager(activity)
            layout.containerView?.findViewById<FloatingActionButton>(R.id.fab)?.setOnClickListener {
                CustomButtonAddActivity.startActivityForResult(activity,0,0)
            }

            // The block reads both persisters itself, so every run sees their current values.
            // Example: if all is {a,b}, listening is {b} and the map held {a,b,c}, then a becomes
            // unselected, b becomes selected and c is removed.
            thingsToClose += listen(listOf(
                AllCustomButtonViewIdsPersister,
                ListeningCustomButtonViewIdsPersister
            )) {
                val allViewIds = AllCustomButtonViewIdsPersister.get(activity)
                val listeningTo = ListeningCustomButtonViewIdsPersister.get(activity)

                // remove from data items supposed to be shown that do not exist in
                // the list of all custom buttons.
                adapter.mutateData {
                    allViewIds.forEach { viewId ->
                        val listItem = ViewHolderData.ListItem(listeningTo.contains(viewId), viewId)
                        // Writing to an existing key keeps that key's place in the map's insertion
                        // order, so rows don't jump around when their state changes.
                        this[viewId] = listItem
                    }
                    // keys.minus builds a new set first, so the map is not modified while its own
                    // key set is being iterated.
                    keys.minus(allViewIds).forEach {
                        remove(it)
                    }
                }
            }
        }

        override fun close()
        {
            // pop until the stack is empty, then close in popped order
            generateSequence {runCatching {thingsToClose.pop()}.getOrNull()}
                .toList()
                .forEach {it.close()}
        }
    }

    private class Layout(val parent:ViewGroup):LayoutContainer
    {
        override val containerView:View? = getLayoutInflater(parent.context).inflate(
            R.layout.activity__custom_button_list,
            parent,
            false
        )
    }

    private class RecyclerViewAdapter(val context:Context):RecyclerView.Adapter<ViewHolder<*>>()
    {
        private enum class ViewType
        {
            EMPTY_LIST_PLACEHOLDER,
            LIST_ITEM,
            PADDING,
        }

        init
        {
            setHasStableIds(true)
        }

        private interface State
        {
            val itemCount:Int
            fun getItem(position:Int):ViewHolderData
        }

        /**
         * While the map is empty, the list shows exactly one placeholder row, whatever position is
         * asked for.
         */
        private val emptyState = object:State
        {
            override val itemCount:Int
                get() = 1

            override fun getItem(position:Int):ViewHolderData
            {
                return ViewHolderData.EmptyListPlaceholder(context.getStringCompat(R.string.activity__custom_button_list__empty_placeholder))
            }
        }

        /**
         * Shows one row per map entry plus a trailing row. Positions past the entries fall through
         * elementAtOrElse to Padding. Example: with 2 entries there are 3 rows, and position 2 is
         * Padding.
         */
        private val nonemptyState = object:State
        {
            override val itemCount:Int
                get() = _data.size+1

            override fun getItem(position:Int):ViewHolderData
            {
                return _data.values.asIterable().elementAtOrElse(position) {ViewHolderData.Padding()}
            }
        }

        /**
         * Keyed by button text. mutableMapOf keeps insertion order, and row positions follow that
         * order.
         */
        private val _data = mutableMapOf<String,ViewHolderData.ListItem>()
        /**
         * Returns a copy, so callers can filter it while the map keeps changing.
         */
        val data:List<ViewHolderData.ListItem>
            get() = _data.values.toList()

        fun mutateData(block:MutableMap<String,ViewHolderData.ListItem>.() -> Unit)
        {
            _data.block()
            // Refreshes the whole list after every change, because an edit may also switch between
            // the empty and non-empty states.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent:ViewGroup,viewType:Int):ViewHolder<*>
        {
            // viewType is the ordinal returned by getItemViewType, so both sides must index the
            // same enum.
            return when (ViewType.values()[viewType])
            {
                ViewType.EMPTY_LIST_PLACEHOLDER -> TextViewHolder.make(parent)
                ViewType.PADDING -> FabPaddingViewHolder.make(parent)
                ViewType.LIST_ITEM -> ListItemViewHolder.make(parent) {
                    // The model that is currently bound is read on each click. The entry is re-put
                    // under the same key with its flag inverted, then the full selected set is
                    // written back.
                    mutateData {
                        this[it.model!!.text] = ViewHolderData.ListItem(!it.model!!.isSelected, it.model!!.text)
                    }
                    ListeningCustomButtonViewIdsPersister.set(
                        context,
                        data.filter {it.isSelected}.map {it.text}.toSet()
                    )
                }
            }
        }

        /**
         * state is re-evaluated on every call, so the count follows the map's current size.
         */
        override fun getItemCount():Int = state.itemCount

        /**
         * Stable ids follow the text, the map key, so a row keeps its id when it is toggled. The one
         * padding row is told apart by its view type.
         */
        override fun getItemId(position:Int):Long = when (val item = state.getItem(position))
        {
            is ViewHolderData.EmptyListPlaceholder -> item.text.hashCode().toLong()
            is ViewHolderData.ListItem -> item.text.hashCode().toLong()
            is ViewHolderData.Padding -> RecyclerView.NO_ID
        }

        override fun onBindViewHolder(holder:ViewHolder<*>,position:Int)
        {
            // Padding rows match neither branch and are left without a model.
            val item = state.getItem(position)
            if (item is ViewHolderData.EmptyListPlaceholder)
            {
                (holder as TextViewHolder).set_model(item.text)
            }
            else if (item is ViewHolderData.ListItem)
            {
                (holder as ListItemViewHolder).set_model(item)
            }
        }

        override fun getItemViewType(position:Int):Int
        {
            val item = state.getItem(position)
            // ViewHolderData is sealed, so this when must cover every subtype. A new subtype also
            // needs a new ViewType.
            return when (item)
            {
                is ViewHolderData.EmptyListPlaceholder -> ViewType.EMPTY_LIST_PLACEHOLDER
                is ViewHolderData.ListItem -> ViewType.LIST_ITEM
                is ViewHolderData.Padding -> ViewType.PADDING
            }.ordinal
        }

        /**
         * Chosen fresh on each access rather than stored, so it never goes out of step with _data.
         */
        private val state:State
            get() = if (_data.isEmpty()) emptyState else nonemptyState
    }

    private sealed class ViewHolderData
    {
        data class EmptyListPlaceholder(val text:String):ViewHolderData()
        data class ListItem(val isSelected:Boolean,val text:String):ViewHolderData()
        class Padding:ViewHolderData()
    }

    private class ListItemViewHolder private constructor
        (
        val layout:Layout,
        val onClickListener:((ListItemViewHolder) -> Unit)
    )
        :ViewHolder<ViewHolderData.ListItem>(layout.containerView)
    {
        init {
            // The listener receives the holder itself, so a recycled holder reports whichever
            // model is bound at click time.
            layout.containerView.setOnClickListener {onClickListener(this)}
        }

        override fun onSetModel(oldModel:ViewHolderData.ListItem?,newModel:ViewHolderData.ListItem)
        {
            layout.containerView.findViewById<TextView>(R.id.text).text = newModel.text
            layout.containerView.findViewById<SwitchCompat>(R.id.toggle).isChecked = newModel.isSelected
        }

        // Two items count as the same row when their text matches, the same rule as the adapter's
        // map key.
        override fun haveTheSameId(oldModel:ViewHolderData.ListItem,newModel:ViewHolderData.ListItem):Boolean
        {
            return oldModel.text == newModel.text
        }

        companion object
        {
            fun make(parent:ViewGroup,onClickListener:((ListItemViewHolder) -> Unit)):ListItemViewHolder
            {
                return ListItemViewHolder(
                    Layout(
                        parent
                    ), onClickListener)
            }
        }

        class Layout(parent:ViewGroup):LayoutContainer
        {
            // The row is inflated with attachToRoot false, and the RecyclerView attaches it later.
            override val containerView:View = getLayoutInflater(parent.context).inflate(
                R.layout.listitem__switch,
                parent,
                false
            )!!
        }
    }

    companion object:ContextCompanionWithStart<CustomButtonListActivity,Serializable>(ActivityIntent.FACTORY)
    {
        /**
         * Supplies the activity class that ContextCompanionWithStart needs to build its launch
         * intent.
         */
        override fun getContextClass():Class<CustomButtonListActivity>
        {
            return CustomButtonListActivity::class.java
        }
    }
}
