/*
 * Downloads one file per started intent on the IntentService worker thread and saves it under the
 * app's external cache directory. It reports start, progress, failure and completion to registered
 * StateListener objects and, when the event asks for it, to system notifications. A caller binds
 * through bind() to reach the service via DownloadFileBinder and register a listener, then queues
 * work with start(). onHandleIntent runs processDownloadEvent, then downloadFile, then the publish
 * methods in that order. Listener callbacks are posted to the main-thread Handler, while
 * notifications are issued directly from the worker thread.
 */
package com.prinevo.adkx.service.download

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.prinevo.adkx.R
import com.prinevo.adkx.app.PuPuApplication
import com.prinevo.adkx.util.AppUtils
import com.prinevo.adkx.util.StorageUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.Locale

/**
 * 文件下载服务
 */
class FileDownloadService : IntentService("PUPUFileDownloadService"), IFileDownloadService {

    /**
     * 是否显示通知
     */
    private var isShowNotification = false

    /**
     * 主线程Handler
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * 上一次进度更新的时间，用于更新更新进度的通知
     */
    private var mOldProgressUpdateTime: Long = 0

    /**
     * Each bind gets a new binder, but every binder hands back this same service instance, so
     * listeners registered through any of them share one set.
     */
    override fun onBind(intent: Intent?): IBinder {
        return DownloadFileBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before any notification is posted to
        // NOTIFICATION_FILE_DOWNLOAD_CHANNEL_ID, so it is created once when the service is
        // created.
        createNotificationChannel()
    }

    /**
     * 在后台线程执行的任务
     */
    override fun onHandleIntent(intent: Intent?) {
        // A null intent carries no event to read, so nothing is published.
        if (intent == null) {
            return
        }
        val downloadEvent = intent.getParcelableExtra<DownloadEvent>(EXTRA_DOWNLOAD_EVENT)
        // Must run before downloadFile, since it sets isShowNotification for the publish calls and
        // may fill in the event's fileName.
        processDownloadEvent(downloadEvent)
        publishStart(downloadEvent.url)
        //下载文件
        val file = try {
            downloadFile(downloadEvent.url, downloadEvent.fileName)
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure, listeners first get onFailed and then onComplete with a null file; both
            // are posted to the same main Handler in that order, so they arrive in that order.
            publishFailed(downloadEvent.url, e)
            null
        }
        //下载完成（失败）
        publishComplete(downloadEvent.url, file)
    }

    /**
     * 注册监听器
     */
    override fun registerListener(listener: StateListener) {
        // Listeners are kept in a set, so registering the same listener twice still yields one
        // callback per event.
        mListeners.add(listener)
    }

    /**
     * 移除监听器
     */
    override fun removeListener(listener: StateListener) {
        mListeners.remove(listener)
    }

    /**
     * 监听器列表
     */
    private val mListeners: MutableSet<StateListener> = mutableSetOf()

    /**
     * 下载文件
     *
     * @param url 下载文件的url
     * @param fileName 下载文件的文件名
     * @return 下载的文件
     */
    @Throws(Exception::class)
    private fun downloadFile(url: String, fileName: String?): File {
        val request = Request.Builder().url(url).build()
        // execute blocks, which is acceptable here because onHandleIntent runs off the main
        // thread; a new client is built for every download.
        val response = OkHttpClient().newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw Exception("下载失败，请求资源失败")
        }
        val responseBody = response.body ?: throw Exception("下载失败，请求资源失败")
        // This is -1 when the server sends no length, and then progress is never published.
        val responseContentLength = responseBody.contentLength()
        val bufferedSource = responseBody.source()
        // The response is closed on this path and on the non-success path because the use blocks
        // below, which close the source, are never reached.
        val file = createFile(fileName) ?: run {
            response.close()
            throw Exception("下载失败，创建文件失败")
        }
        try {
            file.sink().buffer().use { bufferedSink ->
                bufferedSource.use { bufferedSource ->
                    val sinkBuffer = bufferedSink.buffer
                    var byteRead: Long = 0
                    var totalRead: Long = 0
                    // Each pass reads at most 10 KiB into the sink's buffer; -1 marks the end of
                    // the body.
                    while (bufferedSource.read(sinkBuffer, 10 * 1024L).also { byteRead = it } != -1L) {
                        // Writes only full buffered segments to the file, so memory stays bounded;
                        // the remaining partial segment is written by flush after the loop.
                        bufferedSink.emitCompleteSegments()
                        //更新下载进度
                        totalRead += byteRead
                        if (responseContentLength > 0) {
                            // Gives an integer percent of bytes received, e.g. 50,000 of 200,000
                            // bytes gives 25; multiplying before dividing avoids truncating to 0.
                            val progress = (totalRead * 100 / responseContentLength).toInt()
                            publishProgress(url, progress)
                        }
                    }
                    bufferedSink.flush()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Only IOExceptions are mapped here: the disk check chooses between the storage-full
            // and the retry message, and other exceptions reach onHandleIntent unchanged.
            throw if (isOutOfDiskSpace()) {
                Exception("下载失败，存储空间不足")
            } else {
                Exception("下载失败，请稍后再试")
            }
        }
        return file
    }

    /**
     * 创建要下载的文件
     *
     * @param fileName 下载文件的文件名
     * @return 下载的文件
     */
    private fun createFile(fileName: String?): File? {
        val rootDir = externalCacheDir ?: return null
        // A blank name falls back to pupu.apk, which also covers a URL path ending in a slash.
        val file = File(rootDir.absolutePath,
                if (fileName.isNullOrBlank()) {
                    "pupu.apk"
                } else {
                    fileName
                }
        )
        val rootPath = rootDir.canonicalFile.path + File.separator
        // Rejects names that resolve outside the cache directory, such as ones with .. segments;
        // the separator suffix stops a sibling directory whose name merely starts with the root's
        // name from passing.
        if (!file.canonicalFile.path.startsWith(rootPath)) {
            return null
        }
        if (file.exists()) {
            // Any earlier file with the same name is removed so the download starts from an empty
            // file.
            file.delete()
        }
        return file
    }

    private fun publishStart(url: String) {
        if (isShowNotification) {
            // Passing 0 shows the progress bar right away, because the throttle time starts at 0.
            showProgressNotification(0)
        }
        mMainHandler.post {
            for (listener in mListeners) {
                listener.onDownloadStart(url)
            }
        }
    }

    private fun publishComplete(url: String, file: File?) {
        // A failed download gets no completion notification; publishFailed has already cleared the
        // notifications.
        if (isShowNotification && file != null) {
            showCompleteNotification(file)
        }
        mMainHandler.post {
            for (listener in mListeners) {
                listener.onComplete(url, file)
            }
        }
    }

    private fun publishFailed(url: String, e: Exception) {
        cancelAllNotification()
        mMainHandler.post {
            for (listener in mListeners) {
                listener.onFailed(url, e)
            }
        }
    }

    private fun publishProgress(url: String, progress: Int) {
        if (isShowNotification) {
            showProgressNotification(progress)
        }
        mMainHandler.post {
            for (listener in mListeners) {
                listener.onProgressChanged(url, progress)
            }
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.service_file_download_channel_name)
            val description = getString(R.string.service_file_download_channel_desc)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(
                    NOTIFICATION_FILE_DOWNLOAD_CHANNEL_ID,
                    name, importance
            ).apply {
                setDescription(description)
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun showProgressNotification(progress: Int) {
        val currentTimeMillis = System.currentTimeMillis()
        // Updates come at most once per second and calls in between are dropped, so the bar can
        // show a lower value than the last published percentage.
        if (currentTimeMillis - mOldProgressUpdateTime > 1000) {
            val builder = NotificationCompat.Builder(
                    this,
                    NOTIFICATION_FILE_DOWNLOAD_CHANNEL_ID
            ).setContentTitle(getString(R.string.service_file_download_notification_title))
                    .setContentText(String.format(Locale.CHINESE, "%d%%", progress))
                    .setProgress(100, progress, false)
                    .setSmallIcon(R.drawable.ic_pupu_bird)
                    .setWhen(System.currentTimeMillis())
                    .setOnlyAlertOnce(true)
                    .setVibrate(longArrayOf(0))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
            val notification = builder.build()
            // Progress and completion notifications share this id, so each post replaces the
            // previous one.
            NotificationManagerCompat.from(this).notify(android.R.attr.cacheColorHint, notification)
            mOldProgressUpdateTime = currentTimeMillis
        }
    }

    private fun showCompleteNotification(file: File) {
        val service: Context = this
        // Clears the progress notification before the install notification is posted.
        NotificationManagerCompat.from(service).cancelAll()

        val installIntent = AppUtils.getInstallApkIntent(service, file)
        // FLAG_UPDATE_CURRENT with request code 0 makes every completed download reuse one
        // PendingIntent, refreshed with the newest install intent.
        val pendingIntent = PendingIntent.getActivity( PuPuApplication.pupuApplicationContext, 0, installIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(
                this,
                NOTIFICATION_FILE_DOWNLOAD_CHANNEL_ID
        ).setContentTitle(getString(R.string.service_file_download_notification_title2))
                .setContentText(getString(R.string.service_file_download_notification_text))
                .setProgress(0, 0, false)
                .setSmallIcon(R.drawable.ic_pupu_bird)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setVibrate(longArrayOf(0))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notification = builder.build()
        NotificationManagerCompat.from(this)
                .notify(android.R.attr.cacheColorHint, notification)
    }

    private fun cancelAllNotification() {
        NotificationManagerCompat.from(this).cancelAll()
    }

    private fun isOutOfDiskSpace(): Boolean {
        // This is 15 MiB, or 15,728,640 bytes; below this much free internal storage, an I/O
        // failure is reported as lack of space.
        val size = 15 * 1024 * 1024  // 15M
        return StorageUtils.getRemainInternalStorageSize() < size
    }

    private fun processDownloadEvent(event: DownloadEvent) {
        isShowNotification = event.isShowNotification
        // Derives the name from the last path segment: a URL whose path is /a/app.apk gives
        // app.apk, and any query string is not part of the path.
        if (event.fileName.isNullOrBlank()) {
            val url = URL(event.url)
            val path = url.path
            val fileName = path.substring(path.lastIndexOf('/') + 1)
            event.fileName = fileName
        }
    }

    inner class DownloadFileBinder : Binder() {
        val service: IFileDownloadService
            get() = this@FileDownloadService
    }

    companion object {

        /**
         * Intent传递参数时的key
         */
        private const val EXTRA_DOWNLOAD_EVENT = "EXTRA_DOWNLOAD_EVENT"

        /**
         * 下载通知渠道id
         */
        private const val NOTIFICATION_FILE_DOWNLOAD_CHANNEL_ID = "NOTIFICATION_FILE_DOWNLOAD_CHANNEL_ID"

        /**
         * 绑定服务
         *
         * @param context Context
         * @param connection ServiceConnection
         */
        fun bind(context: Context, connection: ServiceConnection) {
            val intent = Intent(context, FileDownloadService::class.java)
            // BIND_AUTO_CREATE creates the service if needed, so a listener can be registered
            // before any download is started.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }

        fun start(event: DownloadEvent) {
            // The application context is used, so callers need not pass a Context.
            val application = PuPuApplication.pupuApplicationContext
            val intent = Intent(application,
                    FileDownloadService::class.java)
            intent.putExtra(EXTRA_DOWNLOAD_EVENT, event)
            application.startService(intent)
        }
    }
}
