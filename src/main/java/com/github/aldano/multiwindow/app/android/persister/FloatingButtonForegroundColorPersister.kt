/*
 * Stores and loads the floating button's foreground color as an Int in the default shared
 * preferences. doSet wraps the color in ModelV0 and stores the text from encodeToString. doGet
 * Base64-decodes that text, deserializes a PersistedModel, passes it through MigrationVisitor to
 * get a ModelV0, and unwraps the Int. The visitor gives each stored model class one path to the
 * model that toAppModel reads.
 */
package com.github.aldano.multiwindow.app.android.persister

import android.content.Context
import android.graphics.Color
import android.util.Base64
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.encodeToString
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.prop.Prop
import com.github.aldano.multiwindow.app.android.logExceptionSilently
import java.io.ObjectInputStream
import java.io.Serializable

object FloatingButtonForegroundColorPersister:Prop<Context,Int>()
{
    /**
     * The key is the object's fully qualified class name, so renaming or moving this object
     * changes the key and values stored earlier are no longer found.
     */
    private val sharedPrefKey = FloatingButtonForegroundColorPersister::class.qualifiedName

    override fun doGet(context: Context): Int
    {
        val sharedPreferences = context.getDefaultSharedPreferences()
        // Any failure while reading, Base64-decoding, deserializing or casting is logged and
        // returns Color.WHITE, the same result as when nothing is stored.
        return runCatching {sharedPreferences.getString(sharedPrefKey,null)}
            .mapCatching {
                if (it != null)
                {
                    Base64.decode(it,Base64.DEFAULT)
                        .inputStream()
                        .let {ObjectInputStream(it).readObject() as PersistedModel}
                }
                else
                {
                    null
                }
            }
            .map {it?.accept(MigrationVisitor)?.let(::toAppModel)}
            .onFailure {Throwable("failed to parse persisted model",it).logExceptionSilently()}
            .getOrNull() ?: Color.WHITE
    }

    override fun doSet(context: Context, value: Int)
    {
        context.getDefaultSharedPreferences().editAndCommit {
            it.putString(sharedPrefKey,fromAppModel(value).encodeToString())
        }
    }

    /**
     * Runs only after MigrationVisitor, so it only has to handle the newest model.
     */
    private fun toAppModel(m:ModelV0):Int
    {
        return m.value
    }

    /**
     * Writes always use ModelV0, the only model class here.
     */
    private fun fromAppModel(value:Int):ModelV0
    {
        return ModelV0(value)
    }

    private interface PersistedModel:Serializable
    {
        interface Visitor<R>
        {
            fun visit(m:ModelV0):R
        }

        fun <R> accept(v:Visitor<R>):R
    }

    /**
     * The stored bytes follow this class's name and fields, so changing them can make existing
     * values fail to deserialize and read back as white.
     */
    private data class ModelV0(val value:Int):PersistedModel
    {
        override fun <R> accept(v:PersistedModel.Visitor<R>):R
        {
            return v.visit(this)
        }
    }

    /**
     * ModelV0 is the only version, so it passes through unchanged.
     */
    private object MigrationVisitor:PersistedModel.Visitor<ModelV0>
    {
        override fun visit(m:ModelV0):ModelV0
        {
            return m
        }
    }
}
