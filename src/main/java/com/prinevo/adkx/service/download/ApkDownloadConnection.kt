/*
 * Shows a non-cancelable progress dialog while FileDownloadService downloads a file, and starts
 * installing the file once the download completes. Lifecycle events drive the connection:
 * ON_RESUME binds to the service, onServiceConnected registers this object as its StateListener,
 * and ON_STOP removes the listener, unbinds and dismisses the dialog. The service's callbacks then
 * open, update and close the single dialog built at construction.
 */
package com.prinevo.adkx.service.download

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.prinevo.adkx.R
import com.prinevo.adkx.ext.getPuPuApplication
import com.prinevo.adkx.util.AppUtils
import java.io.File

class ApkDownloadConnection(val context: Context, val inflater: LayoutInflater) : ServiceConnection, StateListener, LifecycleObserver {

    private var mService: IFileDownloadService? = null
    private var mServiceBound = false
    /**
     * Set when bind is issued, so onStop calls unbindService only for a bind made since the last
     * stop.
     */
    private var mBindRequested = false
    private var mAlertDialog: AlertDialog? = null
    private var mProgressBar: ProgressBar? = null
    private var mProgressTv: TextView? = null

    /**
     * The dialog and its progress views are built once here and reused by every show and dismiss.
     */
    init {
        initLoadingDialog()
    }

    private fun initLoadingDialog() {
        val progressAlert = AlertDialog.Builder(context)
        progressAlert.setTitle("下载中")
        progressAlert.setMessage("请稍后…")
        progressAlert.setCancelable(false)
        val view = inflater.inflate(R.layout.dialog_progress, null)
        progressAlert.setView(view)
        mAlertDialog = progressAlert.create()
        mProgressBar = view.findViewById(R.id.progressBar)
        mProgressTv = view.findViewById(R.id.progressTv)
    }

    private fun resetProgress() {
        mProgressBar?.progress = 0
        mProgressTv?.text = context.getString(R.string.file_download_progress, 0)
    }

    /**
     * Returns true only after onServiceConnected has run, so onStop calls removeListener only for a
     * connection that completed.
     */
    fun disconnectDownService(): Boolean {
        if (mServiceBound) {
            mService?.removeListener(this)
            mServiceBound = false
            return true
        }
        return false
    }

    override fun onComplete(url: String, file: File?) {
        showLoading(false)
        AppUtils.installApp(this.getPuPuApplication(), file)
    }

    override fun onDownloadStart(url: String) {
        showLoading(true)
    }

    override fun onFailed(url: String, e: Exception?) {
        // Only a toast is shown, and the dialog is left in whatever state it was in.
        Toast.makeText(context, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show()
    }

    override fun onProgressChanged(url: String, current: Int) {
        // showLoading zeroes the bar first, so progress must be set after it. For current 40, the
        // bar goes to 0 and then 40, and the text is formatted with 40.
        showLoading(true)
        mProgressBar?.progress = current
        mProgressTv?.text = context.getString(R.string.file_download_progress, current)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        FileDownloadService.bind(context, this)
        mBindRequested = true
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        onServiceConnected(service)
    }

    fun onServiceConnected(service: IBinder?) {
        if (service != null) {
            // The binder must be a DownloadFileBinder or the cast throws. A null binder leaves the
            // connection unbound.
            mService = (service as FileDownloadService.DownloadFileBinder).service
            mService?.registerListener(this@ApkDownloadConnection)
            mServiceBound = true
        }
    }

    /**
     * With mServiceBound cleared here, a later onStop skips removeListener.
     */
    fun onServiceDisconnected() {
        mServiceBound = false
        showLoading(false)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        onServiceDisconnected()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        disconnectDownService()
        if (mBindRequested) {
            mBindRequested = false
            context.unbindService(this)
        }
        // Dismissed here even when no service callback has closed it.
        mAlertDialog?.dismiss()
    }

    fun showLoading(isShow: Boolean) {
        resetProgress()
        if (isShow) mAlertDialog?.show() else mAlertDialog?.dismiss()
    }
}
