/*
 * Stores the set of listening custom button view ids in the default shared preferences, keyed by
 * this object's qualified class name. AllCustomButtonViewIdsPersister writes through this object
 * to keep this set within all ids, but this object accepts any set it is given.
 */
package com.github.aldano.multiwindow.app.android

import android.content.Context
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.prop.Prop

object ListeningCustomButtonViewIdsPersister:Prop<Context,Set<String>>()
{
    private val sharedPreferenceKey = ListeningCustomButtonViewIdsPersister::class.qualifiedName

    override fun doGet(context:Context):Set<String>
    {
        // A missing key yields an empty set, and toSet returns a copy rather than the set held by
        // the preferences.
        return getDefaultSharedPreferences(context).getStringSet(sharedPreferenceKey,emptySet())!!.toSet()
    }

    override fun doSet(context:Context,value:Set<String>)
    {
        getDefaultSharedPreferences(context).editAndCommit {
            it.putStringSet(sharedPreferenceKey,value)
        }
    }
}
