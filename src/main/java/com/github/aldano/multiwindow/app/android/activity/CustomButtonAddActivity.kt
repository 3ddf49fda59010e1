/*
 * Lets the user pick view ids to add as custom buttons. While the screen is open, each
 * accessibility event whose source node has a view id resource name adds that name to a checklist,
 * checked by default. Created holds the screen from onCreate to onDestroy and is registered with
 * AppService as the accessibility listener only in between. The adapter keeps an insertion-ordered
 * map from id to row, and every change goes through mutateData so the list redraws. OK merges the
 * checked ids into the persisted sets and finishes, and finish returns every collected id as the
 * result.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.aldano.androidlib.core.getLayoutInflater
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.androidlib.core.activity.ActivityWithResultCompanion
import com.github.aldano.androidlib.core.viewholder.ViewHolder
import com.github.aldano.multiwindow.app.android.AllCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.ListeningCustomButtonViewIdsPersister
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.RaiiInstanceManager
import com.github.aldano.multiwindow.app.android.service.AppService
import com.github.aldano.multiwindow.app.android.viewholder.TextViewHolder
import java.io.Closeable
import java.io.Serializable
import kotlinx.android.extensions.LayoutContainer

class CustomButtonAddActivity:AppCompatActivity()
{
    /**
     * The type arguments make the result an Array<String>, which finish passes to
     * setOnActivityResult; getContextClass names the class to start.
     */
    companion object:ActivityWithResultCompanion<CustomButtonAddActivity,Serializable,Array<String>>()
    {
        override fun getContextClass() = CustomButtonAddActivity::class.java
    }

    /**
     * Holds the Created instance while the activity lives; finish reads it through ?. so it copes
     * with no instance being present.
     */
    private val created = RaiiInstanceManager<Created>()

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The view tree and the listener registration exist from here until the close in
        // onDestroy.
        created.open()
        {
            Created(this)
        }
    }

    override fun finish()
    {
        // The result is set before finish() hands it back. It carries every id collected, checked
        // or not. Order follows first arrival, because mutableMapOf keeps insertion order.
        created.raiiObject?.let {Companion.setOnActivityResult(this,it.adapter.data.map {item -> item.text}.toTypedArray())}
        super.finish()
    }

    override fun onDestroy()
    {
        // Closing ends the Created instance, whose close removes the listener added in its init,
        // so events stop reaching this activity's adapter.
        created.close()
        super.onDestroy()
    }

    internal class Created(val activity:CustomButtonAddActivity):Closeable,AppService.AccessiblityEventListener
    {
        // Inflated against the content frame only for its layout params, since attachToRoot is
        // false; setContentView in init attaches it. It is declared before adapter, so both exist
        // when init runs.
        val layout:Layout = Layout(activity.findViewById(android.R.id.content))

        val adapter = RecyclerViewAdapter(activity)

        init
        {
            activity.setContentView(layout.containerView)
            activity.setSupportActionBar(layout.containerView.findViewById<Toolbar>(R.id.detail_toolbar))

            layout.containerView.findViewById<RecyclerView>(R.id.recycler_view__custom_buttons).adapter = adapter
            layout.containerView.findViewById<RecyclerView>(R.id.recycler_view__custom_buttons).layoutManager = LinearLayoutManager(activity)
            layout.containerView.findViewById<Button>(R.id.button__ok).setOnClickListener {
                // Example: the persisted set holds a, and the rows are a checked, b checked and c
                // unchecked. newSet is [a, b], the full set becomes old plus [a, b], and only b is
                // added to the listening set because it was missing from the old set. Unchecked
                // rows are dropped.
                val oldSet = AllCustomButtonViewIdsPersister.get(activity)
                val newSet = adapter.data.filter {it.isSelected}
                    .map {it.text}
                AllCustomButtonViewIdsPersister.set(activity,oldSet + newSet)
                // newly added view ids start out being listened to
                ListeningCustomButtonViewIdsPersister.set(activity,
                    ListeningCustomButtonViewIdsPersister.get(activity) + (newSet - oldSet))
                activity.finish()
            }
            // Cancel persists nothing, but finish still returns the collected ids as the result.
            layout.containerView.findViewById<Button>(R.id.button__cancel).setOnClickListener {
                activity.finish()
            }

            // Registered last, after the views and adapter are ready, so any event that arrives
            // can update the list.
            AppService.accessibilityEventListener += this
        }

        override fun close()
        {
            AppService.accessibilityEventListener -= this
        }

        override fun onAccessibilityEvent(event:AccessibilityEvent)
        {
            // Events without a source node are ignored, and so are events whose node has no view
            // id resource name after refresh. refresh reloads the node's data before the name is
            // read.
            val id = with(event.source ?: return)
            {
                refresh()
                viewIdResourceName
            } ?: return
            // Keyed by id, so a repeat event for a known id keeps the row's position but sets it
            // checked again, even if the user unchecked it.
            adapter.mutateData {this += id to ViewHolderData.ListItem(true,id)}
        }
    }

    internal class Layout(parent:ViewGroup):LayoutContainer
    {
        override val containerView = parent.context.getLayoutInflater()
            .inflate(R.layout.activity__custom_button_add,parent,false)!!
    }

    internal sealed class ViewHolderData
    {
        data class EmptyListPlaceholder(val text:String):ViewHolderData()
        data class ListItem(val isSelected:Boolean,val text:String):ViewHolderData()
    }

    internal class RecyclerViewAdapter(val context:Context):RecyclerView.Adapter<ViewHolder<*>>()
    {
        init
        {
            // Stable ids come from getItemId below and let RecyclerView match rows across the full
            // notifyDataSetChanged redraws.
            setHasStableIds(true)
        }

        enum class ViewType
        {
            EMPTY_LIST_PLACEHOLDER,
            LIST_ITEM,
        }

        /**
         * Keyed by view id in insertion order. data hands out a snapshot list, so any change to
         * rows has to go through mutateData.
         */
        private val _data = mutableMapOf<String,ViewHolderData.ListItem>()
        val data:List<ViewHolderData.ListItem> get() = _data.values.toList()
        fun mutateData(block:MutableMap<String,ViewHolderData.ListItem>.()->Unit)
        {
            _data.block()
            // Every change redraws the whole list, including the switch between the placeholder
            // row and the item rows.
            notifyDataSetChanged()
        }

        private interface State
        {
            fun getItem(position:Int):ViewHolderData
            fun getItemCount():Int
        }
        /**
         * With no ids yet, the list shows a single placeholder row instead of items.
         */
        private val emptyState = object:State
        {
            override fun getItem(position:Int) = ViewHolderData.EmptyListPlaceholder(
                context.getStringCompat(R.string.activity__custom_button_add__empty_placeholder))
            override fun getItemCount() = 1
        }
        private val nonemptyState = object:State
        {
            // These initializers read _data, so _data must stay declared above. ListItem is a data
            // class, so the hash covers isSelected and toggling a row also triggers a re-list.
            private var dataHashcode = _data.hashCode()
            private var listifiedData = _data.values.toList()

            override fun getItemCount() = _data.size

            override fun getItem(position:Int):ViewHolderData
            {
                // re-list the data only when it has changed since the last lookup
                if (dataHashcode != _data.hashCode())
                {
                    dataHashcode = _data.hashCode()
                    listifiedData = _data.values.toList()
                }
                return listifiedData[position]
            }
        }
        /**
         * The state is picked on every call, so the list flips to the placeholder and back as
         * _data empties or fills.
         */
        private val state:State get() = if (_data.isEmpty()) emptyState else nonemptyState

        /**
         * viewType is the ordinal returned by getItemViewType, mapped back to its enum value.
         */
        override fun onCreateViewHolder(parent:ViewGroup,viewType:Int) = when (ViewType.values()[viewType])
        {
            ViewType.EMPTY_LIST_PLACEHOLDER -> TextViewHolder.make(parent)
            ViewType.LIST_ITEM -> ListItemViewHolder.make(parent)
            {
                // Replacing the value under the same key flips the row's selection without moving
                // it. For example, a row (true, x) becomes (false, x).
                mutateData {set(it.model!!.text,ViewHolderData.ListItem(!it.model!!.isSelected,it.model!!.text))}
            }
        }

        override fun getItemCount() = state.getItemCount()

        // Stable ids follow the text, the map key, so a row keeps its id when it is toggled.
        override fun getItemId(position:Int) = when (val item = state.getItem(position))
        {
            is ViewHolderData.EmptyListPlaceholder -> item.text
            is ViewHolderData.ListItem -> item.text
        }.hashCode().toLong()

        override fun onBindViewHolder(holder:ViewHolder<*>,position:Int)
        {
            when (val item = state.getItem(position))
            {
                is ViewHolderData.EmptyListPlaceholder -> (holder as TextViewHolder).set_model(item.text)
                is ViewHolderData.ListItem -> (holder as ListItemViewHolder).set_model(item)
            }
        }

        /**
         * Placeholder rows and item rows use different holder classes, chosen in
         * onCreateViewHolder from this ordinal.
         */
        override fun getItemViewType(position:Int):Int = when (val item = state.getItem(position))
        {
            is ViewHolderData.EmptyListPlaceholder -> ViewType.EMPTY_LIST_PLACEHOLDER.ordinal
            is ViewHolderData.ListItem -> ViewType.LIST_ITEM.ordinal
        }
    }

    internal class ListItemViewHolder private constructor(val layout:Layout,val onClickListener:(ListItemViewHolder)->Unit):ViewHolder<ViewHolderData.ListItem>(layout.containerView)
    {
        companion object
        {
            fun make(parent:ViewGroup,onClickListener:(ListItemViewHolder)->Unit):ListItemViewHolder = ListItemViewHolder(Layout(parent),onClickListener)
        }

        init
        {
            // The CheckBox toggles its own check mark. The listener then writes the new state into
            // the adapter, which rebinds the row with the matching isSelected.
            layout.containerView.findViewById<CheckBox>(R.id.checkbox).setOnClickListener()
            {
                onClickListener.invoke(this)
            }
        }

        override fun onSetModel(oldModel:ViewHolderData.ListItem?,newModel:ViewHolderData.ListItem)
        {
            layout.containerView.findViewById<CheckBox>(R.id.checkbox).text = newModel.text
            layout.containerView.findViewById<CheckBox>(R.id.checkbox).isChecked = newModel.isSelected
        }

        /**
         * Rows count as the same item when their text matches, whatever their selection.
         */
        override fun haveTheSameId(oldModel:ViewHolderData.ListItem,newModel:ViewHolderData.ListItem):Boolean
        {
            return oldModel.text == newModel.text
        }

        internal class Layout(parent:ViewGroup):LayoutContainer
        {
            override val containerView = parent.context.getLayoutInflater()
                .inflate(R.layout.listitem__checkbox,parent,false)!!
        }
    }
}
