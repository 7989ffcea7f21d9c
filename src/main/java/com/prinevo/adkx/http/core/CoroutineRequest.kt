/*
 * Wraps a suspending fetch in a LiveData that emits loading, then success or error, then complete.
 * fetchCatching turns thrown errors into an error response and passes raw results through
 * PuPuResponse2.process, while cancellation is rethrown. A success body may be transformed by
 * processResponse and is handed to saveCallResult before it is emitted. Error responses go to
 * onFetchFailed.
 */
package com.prinevo.adkx.http.core

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.resource.Resource
import com.prinevo.adkx.http.model.PuPuEmptyResponse
import com.prinevo.adkx.http.model.PuPuErrorResponse
import com.prinevo.adkx.http.model.PuPuResponse2
import com.prinevo.adkx.http.model.PuPuSuccessResponse
import java.util.concurrent.CancellationException

class CoroutineRequest<ResultType> @MainThread constructor(
    private val fetch: suspend () -> PuPuResponse2<ResultType>,

    /**
     * Cache result
     */
    private val saveCallResult: (suspend (result: ResultType) -> Unit)? = null,

    private val processResponse: (suspend (item: ResultType) -> ResultType)? = null,

    /**
     * Failed callback
     */
    onFetchFailed: ((errorResponse: PuPuErrorResponse<ResultType>) -> Unit)? = null
) {

    private val result: LiveData<Resource<ResultType>> = liveData {
        // If an earlier run of this block already emitted a value, the block returns here rather
        // than fetching again when it restarts.
        if (latestValue != null) {
            return@liveData
        }

        emit(Resource.loading<ResultType>(null))
        try {
            val fetchData = fetchCatching()
            when (fetchData) {
                is PuPuSuccessResponse<ResultType> -> {

                    var data: ResultType
                    if (processResponse != null) {
                        // Fall back to the raw body when processing yields null
                        data = processResponse.invoke(fetchData.body as ResultType) ?: fetchData.body as ResultType
                    } else {
                        data = fetchData.body as ResultType
                    }

                    // Cache result, suspend function
                    saveCallResult?.invoke(data)
                    emit(Resource.success(data, fetchData.errMsg))
                }
                is PuPuErrorResponse<ResultType> -> {
                    onFetchFailed?.invoke(fetchData)
                    emit(Resource.error(fetchData.errCode, fetchData.errMsg))
                }
                is PuPuEmptyResponse -> {
                    var data: ResultType? = null
                    // On an empty response, processResponse receives null cast to ResultType.
                    // Success is emitted with null data unless processing supplies a value.
                    if (processResponse != null) {
                        data = processResponse.invoke(data as ResultType)
                    }

                    // Cache result, suspend function
                    saveCallResult?.invoke(data as ResultType)
                    emit(Resource.success(data, fetchData.errMsg))
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by processResponse, saveCallResult or onFetchFailed end up here.
            // After loading, nothing is emitted for them except complete.
            e.printStackTrace()
        } finally {
            // Being in finally, complete follows loading whether a branch finished or threw.
            emit(Resource.complete<ResultType>())
        }
    }

    /**
     * Http request, suspend function
     */
    private suspend fun fetchCatching(): PuPuResponse2<ResultType> {
        // Exceptions from the call and from process are converted separately, so each step yields
        // an error response rather than a throw.
        val fetch = try {
            // Http request
            fetch.invoke()
        } catch (e: CancellationException) {
            // Coroutine cancel, re-throw
            throw e
        } catch (e: Throwable) {
            return PuPuResponse2.create(error = e)
        }

        return try {
            PuPuResponse2.process(fetch)
        } catch (e: CancellationException) {
            // Coroutine cancel, re-throw
            throw e
        } catch (e: Throwable) {
            PuPuResponse2.create(error = e)
        }
    }

    /**
     * Every call returns the same LiveData, and the fetch starts when it first gains an active
     * observer.
     */
    fun asLiveData() = result
}
