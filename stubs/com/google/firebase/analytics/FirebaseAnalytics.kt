/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served by any
 * registry. Only what the app calls: getInstance, logEvent and setCurrentScreen; events and screens are written
 * to the device log instead of being sent anywhere.
 */
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor()
{
    fun logEvent(name:String,params:Bundle?)
    {
        Log.i(TAG,"event $name ${params?.let {p -> p.keySet().associateWith {p.getString(it)}} ?: ""}")
    }

    fun setCurrentScreen(activity:Activity,screenName:String?,screenClassOverride:String?)
    {
        Log.i(TAG,"screen $screenName (${screenClassOverride ?: activity::class.java.simpleName})")
    }

    companion object
    {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        /** One instance for the whole process, whatever the context. */
        @JvmStatic fun getInstance(context:Context) = instance
    }
}
