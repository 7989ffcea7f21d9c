/*
 * Turns one remote call into a single State after PuPuResponse2.process classifies the response.
 * asFlow emits a loading state first and asPureFlow does not. Neither catches exceptions, so a
 * throw from fetchFromRemote reaches the collector.
 */
package com.prinevo.adkx.http.core

import androidx.annotation.WorkerThread
import com.prinevo.adkx.http.model.PuPuErrorResponse
import com.prinevo.adkx.http.model.PuPuResponse2
import com.prinevo.adkx.http.model.PuPuSuccessResponse
import com.prinevo.adkx.http.model.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

abstract class HttpSimpleFlow<RESULT> {

    @WorkerThread
    protected abstract suspend fun fetchFromRemote(): PuPuResponse2<RESULT>

    fun asFlow(): Flow<State<PuPuResponse2<RESULT>>> =
        flow {
            emit(State.loading())
            val response = fetchFromRemote()
            // The processed value picks the branch. Success emits success, and an error response
            // passes on its own throwable.
            val process = PuPuResponse2.process(response)
            if (process is PuPuSuccessResponse) {
                emit(State.success(process))
            } else if (process is PuPuErrorResponse) {
                emit(State.error(process.errCode, process.errMsg, process.throwable))
            } else {
                // Neither subtype matched, so a new Exception is used because there is no
                // throwable to pass.
                emit(State.error(process.errCode, process.errMsg, Exception()))
            }
        }

    /**
     * Same as [asFlow], but without emitting a loading state first.
     */
    fun asPureFlow(): Flow<State<PuPuResponse2<RESULT>>> =
        flow {
            val response = fetchFromRemote()
            val process = PuPuResponse2.process(response)
            if (process is PuPuSuccessResponse) {
                emit(State.success(process))
            } else if (process is PuPuErrorResponse) {
                // Unlike asFlow, the code and message come from the raw response, not the
                // processed one.
                emit(State.error(response.errCode, response.errMsg, process.throwable))
            } else {
                emit(State.error(response.errCode, response.errMsg, Exception()))
            }
        }
}
