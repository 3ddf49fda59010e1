package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.androidlib.floatingbutton.FloatingButton
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister

internal class AppServiceEnabled4CloseableWithDataFactory(
    private val floatingButtonMode:FloatingButtonPersister.Value,
    private val floatingButton:FloatingButton):()->CloseableWithData
{
    override fun invoke():CloseableWithData
    {
        // Each invoke wraps the same mode and button in a new CloseableWithData.
        return CloseableWithData(floatingButtonMode, floatingButton)
    }
}
