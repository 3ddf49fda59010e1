/*
 * For a given Context, builds an AppService intent to open the store listing, carrying a Dismiss
 * param with the notification id.
 */
package com.github.aldano.multiwindow.app.android.service

import android.content.Context
import android.content.Intent

internal class CreatedOnStartCommandStoreListingIntent(
    private val notificationIdToCancel:Int):(Context)->Intent by {
    AppService.toIntent(
        AppService.Params.OpenStoreListing(
            AppService.Params.Dismiss(
                notificationIdToCancel)))
        .intent(it)
}
