/*
 * Supplies a new AppService.Bound built from the same AppService.Enabled on every call.
 */
package com.github.aldano.multiwindow.app.android.service

class BoundFactory(
    private val enabled:AppService.Enabled)
    :()->AppService.Bound
{
    override fun invoke():AppService.Bound
    {
        return AppService.Bound(enabled)
    }
}
