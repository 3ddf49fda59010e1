/*
 * an activity with no UI that only forwards a shortcut-triggered split-screen toggle request to
 * AppService.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.github.aldano.multiwindow.app.android.service.AppService

/**
 * this activity is used to launch [AppService] to toggle split-screen.
 */
class ToggleSplitScreenActivity:AppCompatActivity() {
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        // finish only marks the activity to close after onCreate returns, so this context can
        // still start the service.
        finish()
        AppService.start(
            this,
            AppService.Params.ToggleSplitScreenMode(
                source = AppService.Params.ToggleSplitScreenMode.Source.Shortcut(),
            )
        )
    }
}
