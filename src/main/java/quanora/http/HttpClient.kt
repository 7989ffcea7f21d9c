package quanora.http

import java.io.File

/** The log SDK's HTTP client: each call answers the response body, retrying failures. */
interface HttpClient {
    fun requestHttp(
        method: String,
        url: String,
        headers: Map<String, String>?,
        body: String?,
        timeoutMs: Long,
        retries: Int,
        retryDelayMs: Long
    ): String?

    /** A multipart form of [params] and [file]. */
    fun uploadHttp(
        file: File,
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>,
        timeoutMs: Long,
        retries: Int,
        retryDelayMs: Long
    ): String?
}
