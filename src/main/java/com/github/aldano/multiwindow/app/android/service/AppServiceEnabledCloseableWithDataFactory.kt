package com.github.aldano.multiwindow.app.android.service

import com.github.aldano.androidlib.floatingbutton.FloatingButton
import com.github.aldano.multiwindow.app.android.persister.FloatingButtonPersister
import java.io.Closeable

internal class AppServiceEnabledCloseableWithDataFactory(
    private val floatingButtonMode:FloatingButtonPersister.Value,
    private val floatingButton:FloatingButton,
    private val thingsToClose:Closeable):()->CloseableWithData
{
    override fun invoke():CloseableWithData
    {
        // Each invoke wraps the same mode and button in a new CloseableWithData, which closes the
        // button's listeners before the button.
        return CloseableWithData(floatingButtonMode, Closeable {thingsToClose.close(); floatingButton.close()})
    }
}
