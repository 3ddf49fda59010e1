/*
 * Saves a size as a string in the default shared preferences and reads it back, falling back to 60
 * when nothing usable is stored. doGet Base64-decodes and Java-deserializes the string, migrates
 * the result to the latest model through MigrationVisitor and unwraps its Int. doSet wraps the Int
 * in ModelV0 and writes it. Any decode or cast failure is logged and also yields 60.
 */
package com.github.aldano.multiwindow.app.android.persister

import android.content.Context
import android.util.Base64
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.encodeToString
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.prop.Prop
import com.github.aldano.multiwindow.app.android.logExceptionSilently
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.io.Serializable

object FloatingButtonSizePersister:Prop<Context,Int>()
{
    /**
     * The key comes from the qualified class name, so a rename makes saved sizes unreachable.
     */
    private val sharedPrefKey = FloatingButtonSizePersister::class.qualifiedName

    override fun doGet(context: Context):Int
    {
        // With no stored string, every step passes null along and the elvis returns 60. A value
        // saved as 48 reads back as ModelV0(48) and then 48.
        return getDefaultSharedPreferences(context)
            .let {runCatching {it.getString(sharedPrefKey,null)}}
            .mapCatching {it?.let {ObjectInputStream(ByteArrayInputStream(Base64.decode(it,Base64.DEFAULT))).readObject() as PersistedModel}}
            .map {it?.accept(MigrationVisitor)}
            .map {it?.toAppModel()}
            .onFailure {logExceptionSilently(Throwable("failed to parse persisted model",it))}
            .getOrNull()
            ?: 60
    }

    override fun doSet(context: Context,value:Int)
    {
        getDefaultSharedPreferences(context)
            .editAndCommit {it.putString(sharedPrefKey,value.fromAppModel().encodeToString())}
    }

    /**
     * Saved strings name this class and ModelV0, so their names and fields must stay as they are
     * for stored data to load.
     */
    private interface PersistedModel:Serializable
    {
        interface Visitor<R>
        {
            fun visit(m:ModelV0):R
        }

        fun <R> accept(v:Visitor<R>):R
    }

    /**
     * A new stored version needs its own visit overload here that returns the latest model.
     */
    private object MigrationVisitor:PersistedModel.Visitor<ModelV0>
    {
        override fun visit(m:ModelV0):ModelV0 = m
    }

    // latest persisted models +++++++++++++++++++++++++++++++++++++++++++++++++

    private data class ModelV0(val value:Int):PersistedModel
    {
        override fun <R> accept(v:PersistedModel.Visitor<R>):R = v.visit(this)
    }

    private fun ModelV0.toAppModel() = value

    private fun Int.fromAppModel() = ModelV0(this)
}
