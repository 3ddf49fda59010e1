/*
 * Tracks the current session token, a serializable wrapper around a random Long. startNewSession
 * replaces it. Data class equality compares ids, so a stored token can be matched against
 * currentSession.
 */
package com.github.aldano.multiwindow.app.android

import java.io.Serializable
import java.util.Random

class DoIfIsSameSession
{
    var currentSession = Session()
        private set

    fun startNewSession():Session
    {
        currentSession = Session()
        return currentSession
    }

    data class Session(private val id:Long = random.nextLong()):Serializable

    companion object
    {
        private val random = Random()
    }
}
