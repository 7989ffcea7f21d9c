package com.prinevo.adkx.service.download

import java.io.File

/**
 * 下载状态监听器
 */
interface StateListener {

    /**
     * 下载文件进度变化通知
     *
     * @param url 下载文件的下载地址
     * @param progress 下载进度，单位百分比，0-100
     * @see .onDownloadStart
     * @see .onComplete
     * @see .onFailed
     */
    fun onProgressChanged(url: String, progress: Int) {}

    /**
     * 下载开始
     *
     * @param url 下载文件的下载地址
     */
    fun onDownloadStart(url: String) {}

    /**
     * 下载完成
     *
     * @param url 下载文件的下载地址
     * @param file 下载完成后保存文件，如果下载失败，返回null
     */
    fun onComplete(url: String, file: File?) {}

    /**
     * 下载失败
     *
     * @param url 下载文件的下载地址
     * @param e 下载失败原因
     */
    fun onFailed(url: String, e: Exception?) {}
}
