/*
 * Runs an action once on a background thread after a fixed delay, unless it is cancelled first.
 * The constructor starts the thread at once, and that thread blocks on a DelayQueue holding one
 * timed entry. Cancel marks the instance closed and pushes a zero-delay entry, so the wait ends
 * early. After waking, the thread checks the closed flag under the lock and records the outcome in
 * wasActionScheduled.
 */
package com.github.aldano.multiwindow.app.android.service

import java.util.concurrent.DelayQueue
import java.util.concurrent.Delayed
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min

import org.joda.time.Duration

/**
 * schedules an [action] to be asynchronously performed after [delay] has
 * passed unless [DelayedAction.cancel] is called before [delay] has passed.
 */
class DelayedAction(val delay:Duration,val action:()->Unit)
{
    private val lock = ReentrantLock()

    private val delayQueue = DelayQueue<Delayed>()

    private var isClosed = false

    /**
     * Stays false until the waiting thread wakes. True then means the action was started, and
     * false means cancel came first.
     */
    var wasActionScheduled = false
        private set

    init
    {
        delayQueue.add(Delay(delay.millis))
        thread()
        {
            delayQueue.take()
            // The flag is read and wasActionScheduled is written in one locked step, so a cancel
            // lands either wholly before this check (the action is skipped) or after it (the
            // action runs).
            val wasActionScheduled = lock.withLock()
            {
                this.wasActionScheduled = !isClosed
                this.wasActionScheduled
            }
            if (wasActionScheduled)
            {
                action()
            }
        }
    }

    fun cancel()
    {
        lock.withLock {isClosed = true}
        // The zero-delay entry expires immediately, so take returns without waiting out the full
        // delay.
        delayQueue.add(Delay(0L))
    }

    inner class Delay(delayMillis:Long):Delayed
    {
        val expireTimeMillis:Long = System.currentTimeMillis()+delayMillis

        override fun compareTo(other:Delayed):Int
        {
            // The difference between remaining delays is clamped to -1..1 before toInt, so large
            // gaps cannot overflow Int; for example, 5000 ms against 0 ms gives 5000, which is
            // returned as 1.
            return max(
                min(
                    getDelay(TimeUnit.MILLISECONDS)-other.getDelay(TimeUnit.MILLISECONDS),
                    1L),
                -1L).toInt()
        }

        override fun getDelay(unit:TimeUnit):Long
        {
            // This is the time left until expiry, negative once expiry has passed, and DelayQueue
            // releases the entry only at that point.
            return unit.convert(expireTimeMillis-System.currentTimeMillis(),TimeUnit.MILLISECONDS)
        }
    }
}
