/*
 * A dialog-backed preference that offers a choice among entries, each with a header, description
 * and stored value. Construction reads three parallel text arrays from the XML attributes into
 * list items. Setting value shows the matching header as the summary, persists the string and
 * notifies listeners.
 */
package com.github.aldano.androidlib.twolinelistpreference

import android.content.Context
import android.util.AttributeSet

import androidx.preference.DialogPreference

class TwoLineListPreference(context:Context, attrs:AttributeSet):DialogPreference(context,attrs) {
    val listItems:List<ListItem>

    /**
     * Assigning the current value again does nothing. A value matching no item is still persisted,
     * with an empty summary.
     */
    var value:String = ""
        set(value) {
            if(field != value) {
                field = value
                // find returns the first match, so with duplicate values the earliest item's
                // header is shown.
                setSummary(listItems.find {it.value == value}?.header.orEmpty())
                persistString(value)
                notifyChanged()
            }
        }

    override fun onSetInitialValue(defaultValue:Any?)
    {
        // The framework passes a null default when a value is already persisted; that value is read.
        value = getPersistedString(defaultValue as String?)
    }

    init
    {
        // obtain list attributes
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.TwoLineListPreference, 0, 0
        )
        val titles = typedArray.getTextArray(R.styleable.TwoLineListPreference_entries)
        val listDescriptions = typedArray.getTextArray(R.styleable.TwoLineListPreference_entryDescriptions)
        val entryValues = typedArray.getTextArray(R.styleable.TwoLineListPreference_entryValues)
        typedArray.recycle()

        // verify list attributes
        require(titles.size == listDescriptions.size)
        // The arrays are paired by index, so unequal sizes throw IllegalArgumentException during
        // construction.
        require(titles.size == entryValues.size)

        // construct list item options
        this.listItems = titles.indices.map {
            ListItem(
                titles[it].toString(),
                listDescriptions[it].toString(),
                entryValues[it].toString())
        }
    }

    data class ListItem(
        var header:String,
        var description:String,
        var value:String)
    {
        init
        {
            // A blank value or header throws, so every item has a usable key and summary text.
            require(value.isNotBlank())
            require(header.isNotBlank())
        }
    }
}
