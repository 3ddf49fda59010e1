package com.github.aldano.multiwindow.app.android.persister

import android.content.Context
import android.graphics.Color
import com.github.aldano.androidlib.core.editAndCommit
import com.github.aldano.androidlib.core.encodeToString
import com.github.aldano.androidlib.core.getDefaultSharedPreferences
import com.github.aldano.lib.prop.Prop
import com.github.aldano.lib.xy.Xy
import com.github.aldano.multiwindow.app.android.R
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister.Value.LONG_PRESS_TO_TOGGLE
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister.Value.OFF
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister.Value.TAP_TO_TOGGLE
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.Serializable

/**
 * The floating button's persisters, on the rules the button rests on: what is stored is read back, the old
 * on/off model is migrated, and what can't be read falls back to the default.
 */
@RunWith(RobolectricTestRunner::class)
class PersistersTest
{
    private val app get() = RuntimeEnvironment.getApplication()

    /** stores [stored] under the persister's key as an older app (or a damaged file) left it. */
    private fun Prop<Context,*>.storeRaw(stored:String) =
        app.getDefaultSharedPreferences().editAndCommit {it.putString(this::class.qualifiedName,stored)}

    @Suppress("UNCHECKED_CAST")
    @Test
    fun storedValueReadBackAndUnreadableFallsBackToDefault()
    {
        // each persister with a value to store and its default
        val cases = listOf<Triple<Prop<Context,Any>,Any,Any>>(
            Triple(FloatingButtonPersister as Prop<Context,Any>,TAP_TO_TOGGLE,OFF),
            Triple(FloatingButtonPositionPersister as Prop<Context,Any>,Xy(0.1f,0.9f),Xy(0.5f,0.5f)),
            Triple(FloatingButtonSizePersister as Prop<Context,Any>,100,60),
            Triple(FloatingButtonBackgroundColorPersister as Prop<Context,Any>,Color.RED,app.getColor(R.color.accent)),
            Triple(FloatingButtonForegroundColorPersister as Prop<Context,Any>,Color.BLUE,Color.WHITE))
        for ((persister,value,default) in cases)
        {
            assertEquals(default,persister.get(app))
            persister.set(app,value)
            assertEquals(value,persister.get(app))
            // serialized well, but not one of the persister's models
            persister.storeRaw(Xy(1f,1f).encodeToString())
            assertEquals(default,persister.get(app))
            persister.storeRaw("not base64!")
            assertEquals(default,persister.get(app))
        }
    }

    @Test
    fun oldOnOffModelIsMigrated()
    {
        // the on/off model an older app stored
        val modelV0 = Class.forName(FloatingButtonPersister::class.java.name+"\$ModelV0")
            .getDeclaredConstructor(Boolean::class.javaPrimitiveType).apply {isAccessible = true}
        FloatingButtonPersister.storeRaw((modelV0.newInstance(true) as Serializable).encodeToString())
        assertEquals(LONG_PRESS_TO_TOGGLE,FloatingButtonPersister.get(app))
        FloatingButtonPersister.storeRaw((modelV0.newInstance(false) as Serializable).encodeToString())
        assertEquals(OFF,FloatingButtonPersister.get(app))
    }
}
