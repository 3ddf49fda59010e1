package com.github.aldano.androidlib.core.activity

import android.app.Activity
import android.os.Bundle
import java.io.Serializable

/**
 * Starts the service Intent its Params carry, then finishes (it shows nothing), so that an activity PendingIntent
 * can reach a service.
 */
class IntentLauncherActivity:Activity()
{
    class Params private constructor(val serviceIntent:ServiceIntent):Serializable
    {
        companion object
        {
            fun of(serviceIntent:ServiceIntent) = Params(serviceIntent)
        }
    }

    companion object:ContextCompanionWithStart<IntentLauncherActivity,Params>(ActivityIntent.FACTORY)
    {
        override fun getContextClass() = IntentLauncherActivity::class.java
    }

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)
        fromIntent(intent).serviceIntent.start(this)
        finish()
    }
}
