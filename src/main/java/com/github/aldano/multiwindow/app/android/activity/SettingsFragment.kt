/*
 * extension properties that lazily walk a preference hierarchy, either its direct children or all
 * its descendants.
 */
package com.github.aldano.multiwindow.app.android.activity

import androidx.preference.Preference
import androidx.preference.PreferenceGroup

val PreferenceGroup.children:Sequence<Preference> get() {
    var index = 0
    // ends at the first index that throws; the shared counter means each sequence iterates only
    // once.
    return generateSequence {
        try {
            getPreference(index++)
        } catch (ex:IndexOutOfBoundsException) {
            null
        }
    }
}

val PreferenceGroup.descendants:Sequence<Preference> get() = children
    .flatMap {
        // pre-order: a group comes before its own children.
        sequenceOf(it) + when (it) {
            is PreferenceGroup -> it.descendants
            else -> sequenceOf()
        }
    }
