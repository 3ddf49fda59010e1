/*
 * Hands out consecutive ints starting at firstNumber; the lock makes each read-and-increment
 * atomic, so concurrent callers get distinct values.
 */
package com.github.aldano.multiwindow.app.android

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class AutoIncrementedInts(firstNumber:Int = 0)
{
    private var nextInt = firstNumber
    private val lock = ReentrantLock()
    fun nextInt() = lock.withLock {
        // Postfix increment returns the old value, so the first call yields firstNumber.
        nextInt++
    }
}
