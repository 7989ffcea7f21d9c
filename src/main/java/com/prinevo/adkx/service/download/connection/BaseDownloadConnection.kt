/*
 * Binds to the file download service while a lifecycle owner is resumed and turns the service's
 * state callbacks into loading-dialog calls. onResume binds with this object as the
 * ServiceConnection, onServiceConnected registers it as the listener, and onStop removes the
 * listener and unbinds. Subclasses override initLoadingDialog and showLoading, which do nothing
 * here.
 */
package com.prinevo.adkx.service.download.connection

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.prinevo.adkx.service.download.FileDownloadService
import com.prinevo.adkx.service.download.IFileDownloadService
import com.prinevo.adkx.service.download.StateListener

import java.io.File

open class BaseDownloadConnection(private val context: Context) : ServiceConnection, StateListener,
    LifecycleObserver {

    private var mServiceBound: Boolean = false

    /**
     * Set when the bind is requested, not when it succeeds, so onStop still unbinds if
     * onServiceConnected never ran.
     */
    private var mBindRequested: Boolean = false

    private var mService: IFileDownloadService? = null

    init {
        initLoadingDialog()
    }

    open fun initLoadingDialog() {

    }

    override fun onFailed(url: String, e: Exception?) {
        Toast.makeText(context, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show()
    }

    override fun onDownloadStart(url: String) {
        showLoading(true)
    }

    override fun onProgressChanged(url: String, progress: Int) {
        showLoading(true)
    }

    override fun onComplete(url: String, file: File?) {
        showLoading(false)
    }

    /*完成绑定*/
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        onServiceConnected(binder)
    }

    fun onServiceConnected(binder: IBinder?) {
        if (binder != null) {
            // The binder must be a FileDownloadService.DownloadFileBinder. A null binder leaves
            // the connection unbound and unregistered.
            mService = (binder as FileDownloadService.DownloadFileBinder).service
            mService?.registerListener(this)
            mServiceBound = true
        }
    }

    /*解除绑定*/
    override fun onServiceDisconnected(name: ComponentName?) {
        onServiceDisconnected()
    }

    fun onServiceDisconnected() {
        mService?.removeListener(this)
        mServiceBound = false
        showLoading(false)
    }

    /*解除绑定，释放资源*/
    fun disconnectDownService(): Boolean {
        // Returns whether a listener was registered. mService is kept, so a later
        // onServiceDisconnected calls removeListener on it again.
        val wasBound = mServiceBound
        if (wasBound) {
            mService?.removeListener(this)
            mServiceBound = false
        }
        return wasBound
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Runs on each resume. bindService answers later through onServiceConnected, so mService
        // is not yet set when this returns.
        FileDownloadService.bind(context, this)
        mBindRequested = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // call is skipped when no bind was requested since the last stop.
        disconnectDownService()
        if (mBindRequested) {
            mBindRequested = false
            context.unbindService(this)
        }
        // The dialog is hidden on every stop, even when nothing was bound.
        showLoading(false)
    }

    open fun showLoading(show: Boolean) {

    }

}
