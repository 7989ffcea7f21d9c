/*
 * Routes facade calls from the Flutter method channel to LogController. Setter branches read their
 * argument from the string-keyed params map with a safe cast. They apply it only when the type
 * fits, and they answer success with null either way. "init" takes effect once: while a config
 * exists, later calls return at once. "fishingLog" replies asynchronously by passing the
 * MethodChannel.Result to a FishingCallback, which sends a JSON-encoded FishingResult when the
 * logger reports files or an error. Unknown names get notImplemented.
 */
package flutter.logging

import android.content.Context
import jsonutil.ResultEncoder
import com.prinevo.logging.common.enums.DiskCacheStrategy
import com.prinevo.pplog_flutter.FishingResult
import logging.config.CacheStrategy
import core.LogController
import app.logging.Logger
import io.flutter.plugin.common.MethodChannel
import app.net.client.LogPrinter

object FacadeMethodHandler : CallHandler {
    override fun handleCall(
        context: Context,
        methodName: String,
        params: Map<String, Any?>,
        result: MethodChannel.Result
    ) {
        when (methodName) {
            "init" -> LogController.run {
                // With a config already present, init replies and changes nothing: printer,
                // subscriber and settings stay as they are.
                if (currentConfig() != null) return result.success(null)
                // Missing or mistyped values fall back to defaults: debuggable false, deviceId and
                // baseUrl empty, appType 0. logPubKey alone stays null.
                val debuggable = params["debuggable"] as? Boolean ?: false
                val logPubKey = params["logPubKey"] as? String
                val deviceId = params["deviceId"] as? String ?: ""
                val appType = params["appType"] as? Int ?: 0
                val baseUrl = params["baseUrl"] as? String ?: ""
                // Only a non-debuggable init turns the console off; a debuggable one leaves the
                // console setting untouched.
                if (!debuggable) setConsoleLogEnable(false)
                LogController.setLogPrinter(LogPrinter())
                setSubscriber(WebSocketSubscriber())
                initialize(context, debuggable, logPubKey, deviceId, appType, baseUrl)
                result.success(null)
            }
            "setLogDirPath" -> {
                LogController.run {
                    setLogDirPath(params["path"] as? String)
                }
                result.success(null)
            }

            "setLogLevelValue" -> {
                LogController.run {
                    (params["value"] as? Int)?.also {
                        setLogLevelValue(it)
                    }
                }
                result.success(null)
            }

            "setLogFileMaxSize" -> {
                LogController.run {
                    (params["size"] as? Number)?.toLong()?.also {
                        setLogFileMaxSize(it)
                    }
                }
                result.success(null)
            }

            "setLogDiskCacheStrategy" -> {
                LogController.run {
                    // Picks the DiskCacheStrategy whose code equals the integer "strategy". A
                    // missing or unmatched code leaves the strategy unchanged. Duration and size
                    // may each be null and go to CacheStrategy.create as they are.
                    DiskCacheStrategy.values().find {
                        it.code == params["strategy"] as? Int
                    }?.also { strategy ->
                        setLogDiskCacheStrategy(
                            CacheStrategy.create(
                                strategy,
                                (params["duration"] as? Number)?.toLong(),
                                (params["size"] as? Number)?.toLong()
                            )
                        )
                    }
                }
                result.success(null)
            }

            "setConsoleLogEnable" -> {
                LogController.run {
                    (params["enable"] as? Boolean)?.also {
                        setConsoleLogEnable(it)
                    }
                }
                result.success(null)
            }

            "setColorLogEnable" -> {
                LogController.run {
                    (params["enable"] as? Boolean)?.also {
                        setColorLogEnable(it)
                    }
                }
                result.success(null)
            }

            "setColorLogTags" -> {
                LogController.run {
                    val tags = params["tags"] as? List<*>
                    // Non-string elements become null entries rather than being dropped. A missing
                    // tags list passes null.
                    setColorLogTags(
                        tags?.map {
                            it as? String
                        } as? ArrayList<String?>
                    )
                }
                result.success(null)
            }

            "flushLogFile" -> {
                LogController.flushLogFile()
                result.success(null)
            }

            "checkLogFishing" -> {
                // The check is only triggered; its outcome is not sent back over the channel.
                LogController.checkLogFishing()
                result.success(null)
            }

            "setAutoCheckLogFishing" -> {
                LogController.run {
                    (params["autoCheck"] as? Boolean)?.also {
                        setAutoCheckLogFishing(it)
                    }
                }
                result.success(null)
            }

            "fishingLog" -> {
                LogController.run {
                    // Timestamps go through Number so that large values arriving as Long are
                    // accepted as well as small ones arriving as Integer.
                    val timeStart = (params["timeStart"] as? Number)?.toLong()
                    val timeEnd = (params["timeEnd"] as? Number)?.toLong()
                    // Both bounds are required; if either is missing or not a number, no fishing
                    // starts and the answer says so.
                    if (timeStart != null && timeEnd != null) {
                        // return@run leaves the block, so the reply below is skipped;
                        // FishingCallback answers later instead.
                        return@run fishingLog(
                            timeStart,
                            timeEnd,
                            FishingCallback(result)
                        )
                    }
                    // The failure is sent through success as a FishingResult with false, so the
                    // Dart side reads it from the JSON, not as a platform error.
                    result.success(ResultEncoder.toJson(FishingResult(false, null, "timeStart and timeEnd are required")))
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Turns logger callbacks into channel replies: logFormatted sends a successful FishingResult
     * with the file list, and logError sends a failed one with the message. Both go through
     * result.success.
     */
    private class FishingCallback(private val result: MethodChannel.Result) : Logger {
        override fun logFormatted(logFiles: MutableList<String>?, vararg extras: Any?) {
            // extras are ignored, and a null logFiles is passed on unchanged.
            val fishingResult = FishingResult(true, logFiles, null)
            result.success(ResultEncoder.toJson(fishingResult))
        }

        override fun logError(message: String?, throwable: Throwable?) {
            val fishingResult = FishingResult(false, null, message)
            result.success(ResultEncoder.toJson(fishingResult))
        }
    }
}
