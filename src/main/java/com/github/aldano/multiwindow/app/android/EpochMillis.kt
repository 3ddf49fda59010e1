/*
 * A Unix epoch timestamp in milliseconds; millisSince gives the elapsed time up to a DateTime.
 */
package com.github.aldano.multiwindow.app.android

import org.joda.time.DateTime

data class EpochMillis(val millisSince1970:Long)
{
    fun millisSince(someDateTime:DateTime):Long
    {
        // For example, a stored 1000 with a DateTime at 1500 ms gives 500; an earlier DateTime
        // gives a negative result.
        return someDateTime.millis-millisSince1970
    }
}
