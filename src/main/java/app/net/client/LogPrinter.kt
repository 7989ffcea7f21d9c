/*
 * Implements the log SDK's HttpClient on OkHttp. requestHttp sends an optional JSON-typed string
 * body, and uploadHttp sends a multipart form of the params plus the file. Both pass the built
 * request to execute, whose loop returns the body text of the first 2xx response.
 */
package app.net.client

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import quanora.http.HttpClient

/**
 * The log SDK's HTTP client, on the shared client of [HttpClientProvider]. A failed call (an I/O
 * error or a status other than 2xx) is tried again up to [retries] times, [retryDelayMs] apart;
 * the last failure is thrown.
 */
class LogPrinter : HttpClient {
    override fun requestHttp(
        method: String,
        url: String,
        headers: Map<String, String>?,
        body: String?,
        timeoutMs: Long,
        retries: Int,
        retryDelayMs: Long
    ): String? {
        val builder = Request.Builder().url(url)
            .method(method, body?.toRequestBody("application/json; charset=utf-8".toMediaType()))
        // header() replaces any earlier value under the same name, so the last duplicate key wins.
        headers?.forEach { (name, value) -> builder.header(name, value) }
        return execute(builder.build(), timeoutMs, retries, retryDelayMs)
    }

    override fun uploadHttp(
        file: File,
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>,
        timeoutMs: Long,
        retries: Int,
        retryDelayMs: Long
    ): String? {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (name, value) -> form.addFormDataPart(name, value) }
        // The file is always labelled application/zip under the part name "file", whatever its
        // extension.
        form.addFormDataPart("file", file.name, file.asRequestBody("application/zip".toMediaType()))
        val builder = Request.Builder().url(url).post(form.build())
        headers?.forEach { (name, value) -> builder.header(name, value) }
        return execute(builder.build(), timeoutMs, retries, retryDelayMs)
    }

    private fun execute(request: Request, timeoutMs: Long, retries: Int, retryDelayMs: Long): String? {
        // newBuilder keeps the shared client's connection pool and settings and adds only a call
        // timeout. That timeout applies to each attempt separately, not to all retries together.
        val client = HttpClientProvider.INSTANCE.client.newBuilder()
            .callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build()
        var attempt = 0
        while (true) {
            try {
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) return response.body?.string()
                    throw IOException("HTTP ${response.code} ${request.url}")
                }
            } catch (e: IOException) {
                // attempt is compared before it is raised. With retries = 2 there are three tries,
                // and the third failure is thrown. With retries = 0 or less, the first failure is
                // thrown.
                if (attempt++ >= retries) throw e
                // Sleeps on the calling thread between tries. An InterruptedException from the
                // sleep is not caught here and ends the loop.
                Thread.sleep(retryDelayMs)
            }
        }
    }
}
