/*
 * Stores and loads the floating button mode, one of three Value constants, in the default shared
 * preferences, with OFF as the default. doSet always writes a ModelV1, which holds its own copy of
 * the mode enum. doGet deserializes whichever PersistedModel is stored, lets MigrationVisitor turn
 * it into a ModelV1, and maps that to Value. The older boolean ModelV0 is still readable: enabled
 * becomes LONG_PRESS_TO_TOGGLE and disabled becomes OFF. Value also supplies a display title for
 * each mode from string resources.
 */
package com.github.aldano.multiwindow.app.android.persister

import android.content.Context
import android.util.Base64
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.encodeToString
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.androidlib.core.getStringCompat
import com.github.aldano.lib.prop.Prop
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.logExceptionSilently
import java.io.ObjectInputStream
import java.io.Serializable

object FloatingButtonPersister:Prop<Context,FloatingButtonPersister.Value>()
{
    /**
     * Key from the fully qualified class name; moving or renaming this object changes it and
     * orphans stored values.
     */
    private val sharedPrefKey = FloatingButtonPersister::class.qualifiedName

    override fun doGet(context:Context):Value
    {
        val sharedPreferences = context.getDefaultSharedPreferences()
        // A missing entry, or any failure while reading, decoding, deserializing or casting, ends
        // in OFF; failures are also logged.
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
            .getOrNull() ?: Value.OFF
    }

    override fun doSet(context:Context,value:Value)
    {
        context.getDefaultSharedPreferences().editAndCommit {
            it.putString(sharedPrefKey,fromAppModel(value).encodeToString())
        }
    }

    /**
     * Each when here is exhaustive, so adding a constant to either enum fails to compile until
     * both mapping functions handle it.
     */
    private fun toAppModel(m:ModelV1):Value
    {
        return when (m.selection)
        {
            ModelV1.Value.OFF -> Value.OFF
            ModelV1.Value.TAP_TO_TOGGLE -> Value.TAP_TO_TOGGLE
            ModelV1.Value.LONG_PRESS_TO_TOGGLE -> Value.LONG_PRESS_TO_TOGGLE
        }
    }

    /**
     * Always writes ModelV1, so a value first read from ModelV0 is stored in the new format on the
     * next set.
     */
    private fun fromAppModel(value:Value):ModelV1
    {
        return ModelV1(
            when (value)
            {
                Value.OFF -> ModelV1.Value.OFF
                Value.TAP_TO_TOGGLE -> ModelV1.Value.TAP_TO_TOGGLE
                Value.LONG_PRESS_TO_TOGGLE -> ModelV1.Value.LONG_PRESS_TO_TOGGLE
            }
        )
    }

    private interface PersistedModel:Serializable
    {
        interface Visitor<R>
        {
            /**
             * Every stored model class needs an overload here, which forces MigrationVisitor to
             * say how it becomes a ModelV1.
             */
            fun visit(m:ModelV0):R
            fun visit(m:ModelV1):R
        }

        fun <R> accept(v:Visitor<R>):R
    }
    private data class ModelV1(val selection:Value):PersistedModel
    {
        // Java serialization stores enum constants by name, so renaming one makes stored values
        // fail to deserialize and read back as OFF.
        enum class Value
        {
            OFF,
            TAP_TO_TOGGLE,
            LONG_PRESS_TO_TOGGLE,
        }

        override fun <R> accept(v:PersistedModel.Visitor<R>):R
        {
            return v.visit(this)
        }
    }
    /**
     * Older format, only read: doSet never writes it.
     */
    private data class ModelV0(val isEnabled:Boolean):PersistedModel
    {
        override fun <R> accept(v:PersistedModel.Visitor<R>):R
        {
            return v.visit(this)
        }
    }

    private object MigrationVisitor:PersistedModel.Visitor<ModelV1>
    {
        override fun visit(m:ModelV0):ModelV1
        {
            // For example, a stored ModelV0(true) reads back as LONG_PRESS_TO_TOGGLE and
            // ModelV0(false) as OFF.
            return if (m.isEnabled) ModelV1(ModelV1.Value.LONG_PRESS_TO_TOGGLE) else ModelV1(ModelV1.Value.OFF)
        }

        override fun visit(m:ModelV1):ModelV1
        {
            return m
        }
    }

    /**
     * The mode type callers work with. It is kept apart from ModelV1.Value, so its constants can
     * change without touching the stored format.
     */
    enum class Value
    {
        OFF
        {
            override fun humanString(context:Context):String
            {
                return context.getStringCompat(R.string.preference__floating_button_mode__title__off)
            }
        },
        TAP_TO_TOGGLE
        {
            override fun humanString(context:Context):String
            {
                return context.getStringCompat(R.string.preference__floating_button_mode__title__tap_to_toggle)
            }
        },
        LONG_PRESS_TO_TOGGLE
        {
            override fun humanString(context:Context):String
            {
                return context.getStringCompat(R.string.preference__floating_button_mode__title__long_press_to_toggle)
            }
        };

        // Each constant overrides this with its own string resource, so a new constant must supply
        // a title.
        abstract fun humanString(context:Context):String
    }
}
