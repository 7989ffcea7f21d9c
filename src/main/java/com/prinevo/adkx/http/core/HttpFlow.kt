/*
 * Wraps a local-first fetch in a Flow of State. Subclasses supply the local read, the remote call,
 * the save step and the refetch test. asFlow runs them in order and emits loading, then success or
 * error states.
 */
package com.prinevo.adkx.http.core

import androidx.annotation.WorkerThread
import com.prinevo.adkx.http.model.State
import com.prinevo.adkx.exception.UnknownException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import retrofit2.Response

abstract class HttpFlow<RESULT, REQUEST> {

    @WorkerThread
    protected abstract fun fetchFromLocal(): Flow<RESULT>

    @WorkerThread
    protected abstract suspend fun fetchFromRemote(): Response<REQUEST>

    @WorkerThread
    protected abstract suspend fun saveRemoteData(data: REQUEST)

    @WorkerThread
    protected abstract fun shouldFetch(data: RESULT): Boolean

    fun asFlow(): Flow<State<RESULT>> = flow {
        emit(State.loading())
        try {
            // Only the first local value decides whether to fetch. When shouldFetch is false, that
            // value is emitted once and the flow ends.
            val dbValue = fetchFromLocal().first()
            if (!shouldFetch(dbValue)) {
                emit(State.success(dbValue))
            } else {
                val request = fetchFromRemote()
                val body = request.body()
                if (request.isSuccessful && body != null) {
                    saveRemoteData(body)
                } else {
                    // A failed or empty response still falls through to the local read, so an
                    // error can be followed by success states.
                    emit(State.error(request.code(), request.message(), UnknownException(null)))
                }
                // Collecting the local flow keeps the stream open, and each later local value
                // becomes another success state.
                emitAll(fetchFromLocal().map {
                    State.success(it)
                })
            }
        } catch (exception: Exception) {
            // An exception from any step above ends the flow with code -1.
            emit(State.error(-1, null, exception))
            exception.printStackTrace()
        }
    }

}
