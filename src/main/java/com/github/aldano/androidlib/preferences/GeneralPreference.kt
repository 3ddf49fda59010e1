package com.github.aldano.androidlib.preferences

import android.content.SharedPreferences
import com.github.aldano.androidlib.core.editAndCommit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate over [sharedPreferences]: subclasses read the value in [getValue] and write
 * it in [setValue]; each assignment is committed at once.
 */
abstract class GeneralPreference<T>(private val sharedPreferences:SharedPreferences):ReadWriteProperty<Any?,T>
{
    protected abstract fun getValue(sharedPreferences:SharedPreferences):T
    protected abstract fun setValue(sharedPreferencesEditor:SharedPreferences.Editor,value:T)

    override operator fun getValue(thisRef:Any?,property:KProperty<*>):T = getValue(sharedPreferences)

    override operator fun setValue(thisRef:Any?,property:KProperty<*>,value:T)
    {
        sharedPreferences.editAndCommit {setValue(it,value)}
    }
}
