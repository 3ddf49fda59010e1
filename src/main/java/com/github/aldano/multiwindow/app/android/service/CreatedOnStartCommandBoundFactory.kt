/*
 * Factory that builds a new AppService.Bound around the same Enabled state on every call.
 */
package com.github.aldano.multiwindow.app.android.service

internal class CreatedOnStartCommandBoundFactory(
    private val enabled:AppService.Enabled):()->AppService.Bound
{
    override fun invoke():AppService.Bound
    {
        return AppService.Bound(enabled)
    }
}
