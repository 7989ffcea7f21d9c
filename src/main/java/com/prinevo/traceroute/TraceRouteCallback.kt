package com.prinevo.traceroute

/**
 * Events of a traceroute run, delivered on the main thread: each chunk of output, then success or
 * failure.
 */
interface TraceRouteCallback {
    fun onUpdate(text: String)

    fun onFailed(code: Int, reason: String)

    fun onSuccess(result: TraceRouteResult)
}
