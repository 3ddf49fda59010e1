/*
 * Stores the set of all custom button view ids in the default shared preferences, keyed by this
 * object's qualified class name. A read returns a copy, and an empty set when nothing is stored. A
 * write also trims the listening id set to ids that are still present.
 */
package com.github.aldano.multiwindow.app.android

import android.content.Context
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.prop.Prop

object AllCustomButtonViewIdsPersister:Prop<Context,Set<String>>()
{
    private val sharedPreferenceKey = AllCustomButtonViewIdsPersister::class.qualifiedName

    override fun doGet(context:Context):Set<String>
    {
        return getDefaultSharedPreferences(context).getStringSet(sharedPreferenceKey,emptySet())!!.toSet()
    }

    override fun doSet(context:Context,value:Set<String>)
    {
        getDefaultSharedPreferences(context).editAndCommit {
            // For example, a listening set {a,b} written with all ids {b,c} becomes {b}.
            it.putStringSet(sharedPreferenceKey,value)
            // drop listening ids that are no longer among all ids
            ListeningCustomButtonViewIdsPersister.set(context,ListeningCustomButtonViewIdsPersister.get(context).intersect(value))
        }
    }
}
