/*
 * Builds random trace strings and the value for a fixed trace header name, Base64-encoding its
 * fields with encode2Base64.
 */
package com.prinevo.adkx.http.utils

import java.util.UUID

object TraceStrUtils {
    private const val HEADER_OWL_TRACE_KEY = "sw8"
    private val BASE64_APP = "APP".encode2Base64()

    val owlTraceKey: String
        get() = HEADER_OWL_TRACE_KEY

    fun makeOwlTraceValue(traceId: String, host: String): String {
        val encodeStr = traceId.encode2Base64()
        // Eight dash-separated fields: 1, the encoded trace id twice, 0, encoded APP three times,
        // then the encoded host.
        return "1-$encodeStr-$encodeStr-0-$BASE64_APP-$BASE64_APP-$BASE64_APP-${host.encode2Base64()}"
    }

    fun traceStr(random: Int): String {
        val randomStr = UUID.randomUUID().toString().replace("-", "")
        // A UUID without dashes has 32 hex digits, so this keeps the last 15; with random 7 the
        // result is those 15 digits followed by 7.
        val fullStr = randomStr.substring(17)
        return fullStr + random
    }

    fun traceStrV2(random: Int): String {
        val randomStr = UUID.randomUUID().toString().replace("-", "")
        val threadId = Thread.currentThread().id
        val timestamp = System.currentTimeMillis()
        val randomDigit = (0..9900).random()
        // The last part is the millisecond time times 10000, plus a draw from 0 to 9900, plus
        // random.
        return randomStr + "." + threadId + "." + (timestamp * 10000 + randomDigit + random)
    }
}
