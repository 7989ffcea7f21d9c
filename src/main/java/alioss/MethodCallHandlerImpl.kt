/*
 * Serves the Dart channel's init, upload and syncUpload calls and sends progress events back to
 * Dart. init builds the shared OSSClient from STS credentials, and both upload methods build a
 * PutObjectRequest and start it with asyncPutObject. Their outcomes come back as maps and are
 * posted to result.success on the activity's UI thread, so setActivity and startListening must
 * come before any Dart call, and init must come before any upload. Upload failures are also
 * reported through result.success, with isSuccess "false", not through result.error.
 */
package alioss

import android.app.Activity
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MethodCallHandlerImpl : MethodChannel.MethodCallHandler {

    companion object

    /**
     * Besides receiving calls, this channel carries the outgoing onProgress and
     * onDetachedFromActivity events, which are dropped while it is null.
     */
    private var channel: MethodChannel? = null

    /**
     * Set by init and replaced on each later init call; both upload paths read it.
     */
    private var client: OSSClient? = null

    /**
     * Used as the OSSClient context and as the thread on which replies and progress are posted.
     */
    private var activity: Activity? = null

    /**
     * Code reported for client-side and thrown failures; service failures report the server's own
     * errorCode instead.
     */
    private val errorCode = "-1"

    /**
     * The four credential and endpoint arguments are read as nullable strings and passed on
     * unchecked. The reply is isSuccess "true" once the client object is built.
     */
    private fun init(call: MethodCall, result: MethodChannel.Result) {
        val accessKeyId = call.argument<String>("accessKeyId")
        val accessKeySecret = call.argument<String>("accessKeySecret")
        val securityToken = call.argument<String>("securityToken")
        val endpoint = call.argument<String>("endpoint")
        val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15 * 1000 // 连接超时15秒
            socketTimeout = 15 * 1000 // Socket超时15秒
            maxConcurrentRequest = 5 //最大并发请求数5个
            maxErrorRetry = 2 //失败后最大重试次数2次
        }

        //创建 OSS 客户端
        client = OSSClient(activity, endpoint, credentialProvider, conf)
        val args = HashMap<String, Any?>()
        args["isSuccess"] = "true"
        result.success(args)
    }

    /**
     * Flutter requires Result replies and invokeMethod to run on the platform main thread. With no
     * activity, or a finishing one, the runnable is skipped, so that reply or progress event is
     * never delivered.
     */
    private fun runOnUiThread(runnable: Runnable) {
        if (activity == null || activity?.isFinishing == true) {
            return
        }
        activity?.runOnUiThread(runnable)
    }


    private fun syncUpload(call: MethodCall, result: MethodChannel.Result) {
        if (client == null) {
            result.error("100", "请先调用 init 方法", null)
        }
        // Unlike upload, argument reading and request building run in an IO-dispatcher coroutine.
        // The transfer itself is still started with asyncPutObject, so completion reaches Dart
        // through the same callback shapes as upload.
        CoroutineScope(Dispatchers.IO).launch {
            // 构造上传请求
            val bucketName = call.argument<String>("bucketName")
            val fileName = call.argument<String>("fileName")
            val filePath = call.argument<String>("filePath")
            // The caller's id is read from key "io" and echoed back as "id", but only on success.
            val id = call.argument<String>("io")
            // The request is built from bucket, object key and local path, with fileName used as
            // the object key.
            val put = PutObjectRequest(bucketName, fileName, filePath)
            //可选的上传回调
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                onUploadProgress(fileName, request, currentSize, totalSize);
            }
            // This catches only what is thrown while the upload is being started. Failures during
            // the transfer arrive through onFailure instead.
            try {
                client?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, pResult: PutObjectResult) {
                        val args = HashMap<String, Any?>()
                        args["isSuccess"] = "true"
                        args["fileName"] = fileName
                        args["id"] = id
                        runOnUiThread {
                            result.success(args)
                        }
                    }

                    override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                        val args = HashMap<String, Any?>()
                        args["isSuccess"] = "false"
                        args["fileName"] = fileName
                        // If both exceptions are present, the service block runs second and
                        // overwrites these keys. For example, a client message "timeout" is
                        // replaced by the service message with the server's code.
                        clientExcepion?.let {
                            args["message"] = it.message
                            args["code"] = errorCode
                        }
                        serviceException?.let {
                            args["message"] = it.message
                            args["code"] = it.errorCode
                        }
                        runOnUiThread {
                            result.success(args)
                        }
                    }
                })
            } catch (e: Exception) {
                val args = HashMap<String, Any?>()
                args["isSuccess"] = "false"
                args["fileName"] = fileName
                args["message"] = e.message
                args["code"] = errorCode
                runOnUiThread {
                    result.success(args)
                }
            } catch (e: Error) {
                val args = HashMap<String, Any?>()
                args["isSuccess"] = "false"
                args["fileName"] = fileName
                args["message"] = e.message
                args["code"] = errorCode
                runOnUiThread {
                    result.success(args)
                }
            }
        }
    }

    /**
     * This has the same reply and progress protocol as syncUpload, but the request is built on the
     * calling platform thread.
     */
    private fun upload(call: MethodCall, result: MethodChannel.Result) {
        if (client == null) {
            result.error("100", "请先调用 init 方法", null)
        }
        // 构造上传请求
        val bucketName = call.argument<String>("bucketName")
        val fileName = call.argument<String>("fileName")
        val filePath = call.argument<String>("filePath")
        val id = call.argument<String>("io")
        val put = PutObjectRequest(bucketName, fileName, filePath)
        //可选的上传回调
        put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
            onUploadProgress(fileName, request, currentSize, totalSize);
        }
        try {
            // The completion callback only builds the reply map. The reply itself goes through
            // runOnUiThread before result is touched.
            client?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, pResult: PutObjectResult) {
                    val args = HashMap<String, Any?>()
                    args["isSuccess"] = "true"
                    args["fileName"] = fileName
                    args["id"] = id
                    runOnUiThread {
                        result.success(args)
                    }
                }

                override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                    val args = HashMap<String, Any?>()
                    args["isSuccess"] = "false"
                    args["fileName"] = fileName
                    clientExcepion?.let {
                        args["message"] = it.message
                        args["code"] = errorCode
                    }
                    serviceException?.let {
                        args["message"] = it.message
                        args["code"] = it.errorCode
                    }
                    runOnUiThread {
                        result.success(args)
                    }
                }
            })
        } catch (e: Exception) {
            val args = HashMap<String, Any?>()
            args["isSuccess"] = "false"
            args["fileName"] = fileName
            args["message"] = e.message
            args["code"] = errorCode
            runOnUiThread {
                result.success(args)
            }
        } catch (e: Error) {
            val args = HashMap<String, Any?>()
            args["isSuccess"] = "false"
            args["fileName"] = fileName
            args["message"] = e.message
            args["code"] = errorCode
            runOnUiThread {
                result.success(args)
            }
        }
    }

    /**
     * Sizes are sent as decimal strings, keyed by the object key. For currentSize 512 and
     * totalSize 2048, Dart receives totalSize "2048", currentSize "512" and key set to fileName.
     */
    private fun onUploadProgress(fileName: String?, request: PutObjectRequest, currentSize: Long, totalSize: Long) {
        val arg = HashMap<String, Any?>()
        arg["totalSize"] = totalSize.toString()
        arg["currentSize"] = currentSize.toString()
        arg["key"] = fileName

        runOnUiThread {
            sendProgress(arg)
        }
    }

    /**
     * Does nothing when the channel is null, for example after stopListening.
     */
    private fun sendProgress(args: Map<String, Any?>) {
        channel?.invokeMethod("onProgress", args)
    }


    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Any existing channel is torn down before a new one is made. A null messenger leaves the
     * handler with no channel, so it neither receives calls nor sends events.
     */
    fun startListening(messenger: BinaryMessenger?) {
        if (channel != null) {
            Log.e("MethodCallHandlerImpl", "Setting a method call handler before the last was disposed.");
            stopListening()
        }
        channel = if (messenger != null) {
            MethodChannel(messenger, "pu.flutter/alioss")
        } else null
        // This handler instance becomes the receiver for every call on the channel's name.
        channel?.setMethodCallHandler(this)
    }

    fun stopListening() {
        // Calling this twice only logs; the second call changes nothing.
        if (channel == null) {
            Log.e("MethodCallHandlerImpl", "Tried to stop listening when no methodChannel had been initialized.")
            return
        }
        channel?.setMethodCallHandler(null)
        channel = null
    }

    /**
     * Sends a Dart-bound event with no arguments; it only reaches Dart while the channel still
     * exists.
     */
    fun notifyDetached() {
        channel?.invokeMethod("onDetachedFromActivity", null)
    }

    /**
     * Any method name other than the three handled here gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> init(call, result)
            "upload" -> upload(call, result)
            "syncUpload" -> syncUpload(call, result)
            else -> result.notImplemented()
        }
    }

}
