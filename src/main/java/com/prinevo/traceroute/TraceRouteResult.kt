/*
 * Carries a trace's exit code and message; instance starts them at -1 and empty.
 */
package com.prinevo.traceroute

data class TraceRouteResult(

    var code: Int,

    var message: String,

)
{
    companion object {

        fun instance(): TraceRouteResult {
            return TraceRouteResult(-1, "")
        }
    }
}
