package app.resource

/**
 * 功能描述：封装请求结果
 */

data class Resource<T> constructor (
    val status: Status,
    val data: T? = null,
    val code: Int = 0,
    val message: String? = null
) {
    /**
     * Success keeps code 0, error carries no data, loading keeps the data it is given (e.g. the
     * cached value), and complete carries only the status.
     */
    companion object {
        fun <T> success(data: T?, message: String? = null): Resource<T> {
            return Resource(Status.SUCCESS, data, message = message)
        }

        fun <T> error(code: Int, message: String?): Resource<T> {
            return Resource(Status.ERROR, code = code, message = message)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data)
        }

        fun <T> complete(): Resource<T> {
            return Resource(Status.COMPLETE)
        }
    }
}
