/*
 * Stores when to emulate a home press on split as a shared-preference string and reads it back.
 * doGet Base64-decodes the string saved under the object's qualified name, Java-deserializes it to
 * a PersistedModel, upgrades it to ModelV1 through MigrationVisitor and maps it to the public
 * Value. doSet maps the Value to ModelV1 and stores its encoded string. The stored classes are
 * kept apart from the public enum, so the stored format can change by version while callers still
 * see one type.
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

object EmulateHomePressOnSplitPersister
:Prop<Context,EmulateHomePressOnSplitPersister.Value>()
{
    private val sharedPrefKey = EmulateHomePressOnSplitPersister::class.qualifiedName

    enum class Value
    {
        OFF,
        UPON_TOGGLE_ON,
        UPON_TOGGLE_ON_DETECTED,
    }

    override fun doGet(context: Context): Value
    {
        // A missing key gives null without logging. A failing read, decode, deserialization or
        // cast is logged and also gives null. Either way the result falls back to OFF.
        return context
            .getDefaultSharedPreferences()
            .runCatching {getString(sharedPrefKey,null)}
            .mapCatching {it?.let {ObjectInputStream(ByteArrayInputStream(Base64.decode(it,Base64.DEFAULT))).readObject() as PersistedModel}}
            .map {it?.accept(MigrationVisitor)}
            .map {it?.toAppModel()}
            .getOrElse {logExceptionSilently(Throwable("failed to parse persisted model",it));null}
            ?:Value.OFF
    }

    override fun doSet(context: Context, value: Value)
    {
        context
            .getDefaultSharedPreferences()
            .editAndCommit {it.putString(sharedPrefKey,value.fromAppModel().encodeToString())}
    }

    // Each stored version implements accept, so MigrationVisitor can dispatch on the concrete
    // version without casts. Adding a version means adding a class and a visit overload here.
    private interface PersistedModel:Serializable
    {
        fun <R> accept(v: Visitor<R>): R

        interface Visitor<R>
        {
            fun visit(m: ModelV0): R
            fun visit(m: ModelV1): R
        }
    }

    private data class ModelV0(val isEnabled: Boolean):PersistedModel
    {
        override fun <R> accept(v: PersistedModel.Visitor<R>): R = v.visit(this)
    }

    private data class ModelV1(val selection: Value):PersistedModel
    {
        override fun <R> accept(v: PersistedModel.Visitor<R>): R = v.visit(this)

        // Java serialization stores enum constants by name, so these names must stay fixed for
        // saved data to load, while the public Value can change freely.
        enum class Value {OFF,UPON_TOGGLE_ON,UPON_TOGGLE_ON_DETECTED}
    }

    // upgrades any persisted model version to the latest one
    private object MigrationVisitor:PersistedModel.Visitor<ModelV1>
    {
        override fun visit(m: ModelV0):ModelV1
        {
            // The old boolean maps onto the newer choices: true becomes UPON_TOGGLE_ON_DETECTED,
            // and false becomes OFF.
            return when (m.isEnabled)
            {
                true -> ModelV1(ModelV1.Value.UPON_TOGGLE_ON_DETECTED)
                false -> ModelV1(ModelV1.Value.OFF)
            }
        }
        override fun visit(m: ModelV1):ModelV1
        {
            return m
        }
    }

    private fun ModelV1.toAppModel():Value
    {
        return when (selection)
        {
            ModelV1.Value.OFF -> Value.OFF
            ModelV1.Value.UPON_TOGGLE_ON -> Value.UPON_TOGGLE_ON
            ModelV1.Value.UPON_TOGGLE_ON_DETECTED -> Value.UPON_TOGGLE_ON_DETECTED
        }
    }

    private fun Value.fromAppModel():ModelV1
    {
        return ModelV1(
            when (this)
            {
                Value.OFF -> ModelV1.Value.OFF
                Value.UPON_TOGGLE_ON -> ModelV1.Value.UPON_TOGGLE_ON
                Value.UPON_TOGGLE_ON_DETECTED -> ModelV1.Value.UPON_TOGGLE_ON_DETECTED
            }
        )
    }
}
