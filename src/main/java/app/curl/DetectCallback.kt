package app.curl

import java.io.Serializable

/**
 * Progress of a diagnosis run on CurlAutoDetectActivity. It travels to the screen as a Serializable
 * intent extra.
 */
interface DetectCallback : Serializable {
    fun onDetectStart()

    fun onProgress(progress: Int)

    fun onDetectFinished(detectResult: String)
}
