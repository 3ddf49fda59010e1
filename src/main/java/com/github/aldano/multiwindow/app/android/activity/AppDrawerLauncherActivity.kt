/*
 * the launcher entry: an activity with no UI that opens the main settings screen. MoreSettingsFragment
 * disables this component to hide the app icon.
 */
package com.github.aldano.multiwindow.app.android.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AppDrawerLauncherActivity:AppCompatActivity() {
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        SettingsActivity.start(this,SettingsActivity.Params.AppSettings())
        finish()
    }
}
