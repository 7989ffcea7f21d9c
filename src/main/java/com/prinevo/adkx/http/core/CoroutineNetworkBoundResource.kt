/*
 * Builds a LiveData of Resource values that first shows cached database data, decides whether to
 * call the network, and after a successful call saves the result and re-emits from the database.
 * The liveData builder waits for the first database value through a temporary observer, then
 * either emits database data as success or hands over to doFetch. doFetch mirrors database values
 * as loading while the call runs, drops that mirror before saving, and on an error response
 * re-emits database updates as an error. Exceptions thrown by fetch are wrapped by
 * PuPuResponse2.create, while cancellation is rethrown.
 */
package com.prinevo.adkx.http.core

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.resource.Resource
import app.resource.Status
import com.prinevo.adkx.http.model.PuPuEmptyResponse
import com.prinevo.adkx.http.model.PuPuErrorResponse
import com.prinevo.adkx.http.model.PuPuResponse2
import com.prinevo.adkx.http.model.PuPuSuccessResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CoroutineNetworkBoundResource<ResultType, RequestType> @MainThread constructor(
    private val saveCallResult: suspend (RequestType) -> Unit,
    private val shouldFetch: (ResultType) -> Boolean = { true },
    private val loadFromDb: () -> LiveData<ResultType?>,
    private val fetch: suspend () -> PuPuResponse2<RequestType>,
    private val processResponse: (suspend (RequestType?) -> RequestType?)? = null,
    private val onFetchFailed: ((PuPuErrorResponse<RequestType>) -> Unit)?
) {

    private val result = liveData<Resource<ResultType>> {

        // latestValue is the last value this builder emitted, so an earlier success is left
        // showing instead of a new loading state.
        if (latestValue?.status != Status.SUCCESS) {
            emit(Resource.loading(latestValue?.data))
        }

        val data = loadFromDb()
        val dbValue = data.await()
        // A null database value always triggers a fetch; otherwise shouldFetch decides, and by
        // default it returns true.
        if (dbValue == null || shouldFetch(dbValue)) {
            doFetch(data, this)
        } else {
            emitSource(data.map {
                Resource.success(
                    it
                )
            })
        }
    }

    // Suspends until the LiveData delivers its first value.
    private suspend fun <T> LiveData<T>.await(): T =
        withContext(Dispatchers.Main) {
            val deferred = CompletableDeferred<T>()
            val observer = Observer<T> {
                // The isActive check ignores every value after the first one that completed the
                // deferred.
                if (deferred.isActive) deferred.complete(it)
            }
            try {
                observeForever(observer)
                deferred.await()
            } finally {
                // Running in finally detaches the observer even when the wait is cancelled.
                removeObserver(observer)
            }
        }

    @Suppress("UNCHECKED_CAST")
    private suspend fun doFetch(
        data: LiveData<ResultType?>,
        scope: LiveDataScope<Resource<ResultType>>
    ) {

        val handle = scope.emitSource(data.map {
            Resource.loading(
                it
            )
        })

        val response = fetchCatching()
        when (response) {
            is PuPuSuccessResponse -> {
                var request: RequestType? = response.body
                if (processResponse != null)
                    // If processResponse returns null, the raw response body is used instead.
                    request = processResponse.invoke(request) ?: response.body
                // The loading mirror is disposed before saving, so the write is not emitted as
                // loading.
                handle.dispose()
                saveCallResult(request as RequestType)
            }
            is PuPuEmptyResponse -> {
                // Without processResponse, request is null here and reaches saveCallResult through
                // the unchecked cast.
                val request = processResponse?.invoke(null)
                handle.dispose()
                saveCallResult(request as RequestType)
            }
            is PuPuErrorResponse -> {
                onFetchFailed?.invoke(response)
                // Every database update is mapped to the same error built from errCode and errMsg.
                scope.emitSource(data.map {
                    Resource.error(
                        response.errCode,
                        response.errMsg
                    )
                })
                return
            }
            else -> return
        }
        // loadFromDb is called again, so the saved data is delivered as success.
        scope.emitSource(loadFromDb().map {
            Resource.success(
                it
            )
        })
    }

    private suspend fun fetchCatching(): PuPuResponse2<RequestType> {
        return try {
            PuPuResponse2.process(fetch())
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it is not turned into an error response.
            throw e
        } catch (e: Throwable) {
            PuPuResponse2.create(error = e)
        }
    }

    // The builder block starts running only once the returned LiveData has an active observer.
    fun asLiveData() = result as LiveData<Resource<ResultType>>



}
