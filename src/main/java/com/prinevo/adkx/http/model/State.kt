/*
 * Represents request progress as a closed set of success, loading and error cases, so when
 * expressions over it need no else branch.
 */
package com.prinevo.adkx.http.model

sealed class State<out T> {

    data class Success<T>(val data: T?) : State<T>()
    /**
     * Loading is not a data class, so equality is by identity and each loading() call returns a
     * distinct instance.
     */
    class Loading<T> : State<T>()
    data class Error<T>(val code: Int, val message: String?, val throwable: Throwable) : State<T>()

    companion object {
        fun <T> success(data: T?): Success<T> {
            return Success(data)
        }

        fun <T> error(code: Int, message: String?, throwable: Throwable): Error<T> {
            return Error(code, message, throwable)
        }

        fun <T> loading(): Loading<T> {
            return Loading()
        }
    }
}
