/*
 * Saves a delay in the default shared preferences as a Java-serialized, Base64-encoded model and
 * reads it back as a Duration, with 100 ms as the default. Reading decodes and deserializes,
 * migrates to the latest model through MigrationVisitor and converts the milliseconds to a
 * Duration. Writing reduces the Duration to its milliseconds in ModelV0. A failed read is logged
 * and gives the default, while an absent key gives the default silently.
 */
package com.github.aldano.multiwindow.app.android.persister

import android.content.Context
import android.util.Base64
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.encodeToString
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.prop.Prop
import com.github.aldano.multiwindow.app.android.logExceptionSilently
import org.joda.time.Duration
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.io.Serializable

object HomePressOnSplitDelayPersister:Prop<Context,Duration>()
{
    /**
     * Stored values sit under this object's qualified name, so they are lost if it is renamed.
     */
    private val sharedPrefKey = HomePressOnSplitDelayPersister::class.qualifiedName

    override fun doGet(context: Context):Duration
    {
        // For example, a stored ModelV0(250) reads back as Duration.millis(250), and an
        // unparseable string is logged and yields 100 ms.
        return getDefaultSharedPreferences(context)
            .let {runCatching {it.getString(sharedPrefKey,null)}}
            .mapCatching {it?.let {ObjectInputStream(ByteArrayInputStream(Base64.decode(it,Base64.DEFAULT))).readObject() as PersistedModel}}
            .map {it?.accept(MigrationVisitor)}
            .map {it?.toAppModel()}
            .onFailure {logExceptionSilently(Throwable("failed to parse persisted model",it))}
            .getOrNull()
            ?: Duration.millis(100)
    }

    override fun doSet(context: Context,value:Duration)
    {
        getDefaultSharedPreferences(context)
            .editAndCommit {it.putString(sharedPrefKey,value.fromAppModel().encodeToString())}
    }

    /**
     * Changing the stored classes' names or fields breaks Java deserialization of strings that are
     * already saved.
     */
    private interface PersistedModel:Serializable
    {
        interface Visitor<R>
        {
            fun visit(m:ModelV0):R
        }

        fun <R> accept(v:Visitor<R>):R
    }

    private object MigrationVisitor:PersistedModel.Visitor<ModelV0>
    {
        override fun visit(m:ModelV0):ModelV0 = m
    }

    // latest persisted models +++++++++++++++++++++++++++++++++++++++++++++++++

    private data class ModelV0(val millis:Long):PersistedModel
    {
        override fun <R> accept(v:PersistedModel.Visitor<R>):R = v.visit(this)
    }

    private fun ModelV0.toAppModel() = Duration.millis(millis)

    /**
     * Only whole milliseconds are kept, which matches what Duration.millis reconstructs.
     */
    private fun Duration.fromAppModel() = ModelV0(millis)
}
