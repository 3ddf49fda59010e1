/*
 * Bumps an integer counter so its listeners see a change. Any Throwable raised by the update is
 * swallowed, so callers never fail here.
 */
package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.lib.prop.DataProp
import com.github.aldano.lib.prop.value

class PreferencesChangeCounterIncrement(
    val notifyOnPreferencesChanged:DataProp<Int>)
    :()->Unit
{
    override fun invoke()
    {
        try
        {
            // At Int.MAX_VALUE the increment wraps to Int.MIN_VALUE, which is still a different
            // value.
            notifyOnPreferencesChanged.value++
        }
        catch (ex:Throwable)
        {
            // do nothing
        }
    }
}
