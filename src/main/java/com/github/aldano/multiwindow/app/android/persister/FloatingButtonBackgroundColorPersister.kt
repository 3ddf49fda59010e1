/*
 * Persists the floating button's background color as an Int in the default shared preferences and
 * reads it back. doGet Base64-decodes the stored string, Java-deserializes it to a PersistedModel,
 * passes it through MigrationVisitor and unwraps the Int. doSet wraps the Int in ModelV0 and
 * stores its encoded string. Only one stored version exists, so migration returns its input
 * unchanged.
 */
package com.github.aldano.multiwindow.app.android.persister

import android.content.Context
import android.util.Base64
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.encodeToString
import com.github.aldano.androidlib.core.getColorCompat
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.prop.Prop
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.logExceptionSilently
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.io.Serializable

object FloatingButtonBackgroundColorPersister
:Prop<Context, Int>()
{
    private val sharedPrefKey = FloatingButtonBackgroundColorPersister::class.qualifiedName
    override fun doGet(context: Context): Int
    {
        // With no stored string, or when reading, decoding, deserializing or casting fails (that
        // failure is logged), the color from R.color.accent is returned instead.
        return context
            .getDefaultSharedPreferences()
            .runCatching {getString(sharedPrefKey,null)}
            .mapCatching {it?.let {ObjectInputStream(ByteArrayInputStream(Base64.decode(it,Base64.DEFAULT))).readObject() as PersistedModel}}
            .map {it?.accept(MigrationVisitor)}
            .map {it?.toAppModel()}
            .getOrElse {logExceptionSilently(Throwable("failed to parse persisted model",it));null}
            ?:context.getColorCompat(R.color.accent)
    }

    override fun doSet(context: Context, value: Int)
    {
        context
            .getDefaultSharedPreferences()
            .editAndCommit {it.putString(sharedPrefKey,value.fromAppModel().encodeToString())}
    }

    private interface PersistedModel:Serializable
    {
        fun <R> accept(v: Visitor<R>): R

        interface Visitor<R>
        {
            fun visit(m: ModelV0): R
        }
    }

    private data class ModelV0(val value: Int):PersistedModel
    {
        override fun <R> accept(v: PersistedModel.Visitor<R>): R = v.visit(this)
    }

    // upgrades any persisted model version to the latest one
    private object MigrationVisitor:PersistedModel.Visitor<ModelV0>
    {
        /**
         * ModelV0 is the latest version, so it is returned unchanged. A newer version would become
         * the visitor's target type, and this method would then convert into it.
         */
        override fun visit(m: ModelV0):ModelV0
        {
            return m
        }
    }

    private fun ModelV0.toAppModel():Int
    {
        return value
    }

    private fun Int.fromAppModel():ModelV0
    {
        return ModelV0(this)
    }
}
