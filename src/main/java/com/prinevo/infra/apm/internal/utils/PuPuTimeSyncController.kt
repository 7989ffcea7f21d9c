/*
 * Records the server clock once, from the Date header of an OkHttp response, and forwards it to
 * ModuleRegistry. The first response that yields a positive parsed time wins; every later call
 * returns false without parsing, because serverTime is already set.
 */
package com.prinevo.infra.apm.internal.utils

import app.device2.ModuleRegistry
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.Response

internal object PuPuTimeSyncController {
    /**
     * SimpleDateFormat holds mutable parse state, so each thread gets its own instance instead of
     * sharing one.
     */
    private val formatter =
        object : ThreadLocal<SimpleDateFormat?>() {
            override fun initialValue(): SimpleDateFormat? { // format of the HTTP "Date" header
                return SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
            }
        }

    private fun pickServerTime(response: Response): Long? {
        var parsedServerTime: Long? = null
        // OkHttp header lookup ignores case, so "date" and "Date" both match.
        val dateHeader: String? = response.headers["Date"]
        if (dateHeader != null) {
            // A malformed header throws a ParseException, which is caught here, and the method
            // then returns null.
            try {
                formatter.get()?.parse(dateHeader)?.let { date ->
                    parsedServerTime = date.time
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return parsedServerTime
    }

    @Volatile
    private var serverTime: Long? = null

    /**
     * return true, serverTime 若已经设置则不用之后的值
     */
    fun tryPickServerTime(response: Response?): Boolean {
        response?.let {
            if (serverTime == null) {
                // takeIf drops zero and negative results, so only a time after the epoch can be
                // stored.
                val parsedServerTime = pickServerTime(response)?.takeIf { it > 0 }
                parsedServerTime?.let { pickedServerTime ->
                    serverTime = pickedServerTime
                    ModuleRegistry.setServerTime(pickedServerTime)
                    // True is returned only by the call that actually stores the time; a null
                    // response, an already set time or an unusable header all fall through to
                    // false.
                    return true
                }
            }
        }
        return false
    }
}
