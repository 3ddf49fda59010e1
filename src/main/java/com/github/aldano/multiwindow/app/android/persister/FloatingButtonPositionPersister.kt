/*
 * Saves a screen position in the default shared preferences as a string and reads it back, falling
 * back to the centre (0.5, 0.5). doGet Base64-decodes the stored string, Java-deserializes it,
 * migrates it through MigrationVisitor to the latest model and converts that to Xy. doSet converts
 * Xy to the latest model and writes it under the same key. A missing key returns the default
 * without logging, while a bad string or wrong type is logged first.
 */
package com.github.aldano.multiwindow.app.android.persister

import android.content.Context
import android.util.Base64
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.encodeToString
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.prop.Prop
import com.github.aldano.lib.xy.Xy
import com.github.aldano.multiwindow.app.android.logExceptionSilently
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.io.Serializable

object FloatingButtonPositionPersister: Prop<Context,Xy>()
{
    /**
     * The qualified class name is the key, so moving or renaming this object leaves earlier values
     * unread.
     */
    private val sharedPrefKey = FloatingButtonPositionPersister::class.qualifiedName

    override fun doGet(context: Context): Xy
    {
        // A missing key stays null through each step and ends at the default, while a corrupt
        // string fails inside mapCatching and is logged.
        return getDefaultSharedPreferences(context)
            .let {runCatching {it.getString(sharedPrefKey,null)}}
            .mapCatching {it?.let {ObjectInputStream(ByteArrayInputStream(Base64.decode(it,Base64.DEFAULT))).readObject() as PersistedModel}}
            .map {it?.accept(MigrationVisitor)}
            .map {it?.toAppModel()}
            .onFailure {logExceptionSilently(Throwable("failed to parse persisted model",it))}
            .getOrNull()
            ?: Xy(0.5f,0.5f)
    }

    override fun doSet(context: Context, value: Xy)
    {
        getDefaultSharedPreferences(context)
            .editAndCommit {it.putString(sharedPrefKey,value.fromAppModel().encodeToString())}
    }

    /**
     * Stored values name these classes, so changing ModelV0's name or fields makes older saved
     * strings fail to deserialize.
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
     * Maps each stored version to the newest one, which is currently ModelV0 returned as is.
     */
    private object MigrationVisitor:PersistedModel.Visitor<ModelV0>
    {
        override fun visit(m:ModelV0):ModelV0 = m
    }

    // latest persisted models +++++++++++++++++++++++++++++++++++++++++++++++++

    private data class ModelV0(val x:Float,val y:Float):PersistedModel
    {
        override fun <R> accept(v:PersistedModel.Visitor<R>):R = v.visit(this)
    }

    private fun ModelV0.toAppModel() = Xy(x,y)

    private fun Xy.fromAppModel() = ModelV0(x,y)
}
