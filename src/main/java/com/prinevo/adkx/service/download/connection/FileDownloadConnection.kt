/*
 * Shows a non-cancelable progress dialog for a download run through the bound download service,
 * then hands the finished file to an optional callback set by the caller. The base class drives
 * onProgressChanged, onComplete and showLoading, and this class supplies the dialog and the
 * callback.
 */
package com.prinevo.adkx.service.download.connection

import android.content.Context
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.prinevo.adkx.R

import java.io.File

class FileDownloadConnection(val context: Context, val inflater: LayoutInflater) :
    BaseDownloadConnection(context) {

    /**
     * Set by the caller before the download completes. When it is null, completion only dismisses
     * the dialog, and the file passed to it may be null.
     */
    var successCallback: ((url: String, file: File?) -> Unit)? = null

    private var mAlertDialog: AlertDialog? = null
    private var mProgressBar: ProgressBar? = null
    private var mProgressTv: TextView? = null

    // The base constructor calls initLoadingDialog() before context and inflater are assigned
    private var constructed = false

    init {
        constructed = true
        initLoadingDialog()
    }

    override fun initLoadingDialog() {
        // Only the call from the init block builds the dialog; the call from the base constructor
        // returns here.
        if (!constructed) return
        val builder = AlertDialog.Builder(context)
        builder.setTitle("下载中")
        builder.setMessage("请稍后…")
        builder.setCancelable(false)

        val view = inflater.inflate(R.layout.dialog_progress, null)
        builder.setView(view)
        mAlertDialog = builder.create()
        mProgressBar = view.findViewById(R.id.progressBar)
        mProgressTv = view.findViewById(R.id.progressTv)
    }

    override fun onComplete(url: String, file: File?) {
        super.onComplete(url, file)
        successCallback?.invoke(url, file)
    }

    private fun resetProgress() {
        mProgressBar?.progress = 0
        mProgressTv?.text = context.getString(R.string.file_download_progress, 0)
    }

    override fun onProgressChanged(url: String, progress: Int) {
        // The super call resets the bar to 0 through showLoading(true), so the new value is
        // applied after it.
        super.onProgressChanged(url, progress)
        mProgressBar?.progress = progress
        mProgressTv?.text = context.getString(R.string.file_download_progress, progress)
    }

    override fun showLoading(show: Boolean) {
        resetProgress()
        if (show) {
            mAlertDialog?.show()
        } else {
            mAlertDialog?.dismiss()
        }
    }

}
