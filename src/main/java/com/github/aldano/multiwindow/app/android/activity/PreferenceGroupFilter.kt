/*
 * Predicate that is true only for items that are a PreferenceGroup, and false for null.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.PreferenceGroup

object PreferenceGroupFilter : (Any?) -> Boolean
{
    override fun invoke(item: Any?): Boolean
    {
        return item is PreferenceGroup
    }
}
