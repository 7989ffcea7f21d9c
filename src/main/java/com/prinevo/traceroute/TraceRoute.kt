/*
 * Runs traceroute through a native library and reports its progress and outcome. Text given to
 * appendResult is buffered, and each chunk is posted to the callback on the main thread. When a
 * run finishes, its exit code picks either the buffered text or a fixed failure message, which
 * goes to onSuccess or onFailed. The buffer keeps its text across runs until clearResult is
 * called.
 */
package com.prinevo.traceroute

import android.os.Handler
import android.os.Looper
import android.util.Log

object TraceRoute {

    @Volatile
    private var callback: TraceRouteCallback? = null
    @JvmField
    var debug = false
    private var result: StringBuilder? = null
    private val handler = Handler(Looper.getMainLooper())

    init {
        System.loadLibrary("traceroute");
    }

    fun appendResult(text: String) {
        if (result == null) {
            result = StringBuilder()
        }
        result?.append(text)
        if (callback != null) {
            handler.post { callback?.onUpdate(text) }
        }
    }

    fun clearResult() {
        result = null
    }

    external fun execute(argv: Array<String>): Int

    external fun getVersion(): String

    external fun ping(ip: String): String

    fun setCallback(callback: TraceRouteCallback?) {
        this.callback = callback
    }


    @Synchronized
    fun traceRoute(hostname: String, async: Boolean = false): TraceRouteResult? {
        // Numeric output, at most 20 hops, 3 probes per hop and a 1-second wait per probe.
        val args = arrayOf("traceroute", "-n", "-m", "20", "-q", "3", "-w", "1", hostname)
        if (async) {
            // The new thread waits for this synchronized call to return, so traces never overlap.
            Thread({ traceRoute(args) }, "trace_route_thread").start()
            return null
        }
        return traceRoute(args)
    }

    @Synchronized
    fun traceRoute(args: Array<String>): TraceRouteResult {

        if (debug) {
            Log.d("TraceRoute", "traceRoute(" + args.joinToString(" ") { it } + ") start")
        }
        val result = TraceRouteResult.instance()
        result.code = execute(args)
        if (debug) {
            Log.d("TraceRoute",
                "traceRoute((" + args.joinToString(" ") { it } + ")) end, code:" + result.code)
        }
        if (result.code == 0) {
            result.message = this.result.toString()
            // The callback is read when the post runs, so a callback set in the meantime gets the
            // result.
            handler.post { callback?.onSuccess(result) }
        } else {
            result.message = "Could not get host address."
            handler.post { callback?.onFailed(result.code, result.message) }
        }
        return result
    }
}
