package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.androidlib.floatingbutton.FloatingButton
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister

internal class AppServiceEnabled4CloseableWithDataFactory(
    private val floatingButtonMode:FloatingButtonPersister.Value,
    private val floatingButton:FloatingButton):()->AppService.Enabled.CloseableWithData
{
    override fun invoke():AppService.Enabled.CloseableWithData
    {
        // Each invoke wraps the same mode and button in a new CloseableWithData.
        return AppService.Enabled.CloseableWithData(floatingButtonMode, floatingButton)
    }
}
