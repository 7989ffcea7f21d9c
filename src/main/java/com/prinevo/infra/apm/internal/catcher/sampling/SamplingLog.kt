/*
 * Keeps a bounded, newest-first in-memory log of sampling messages and prints each one to standard
 * output. Logging happens only when a debug entry class can be loaded, and the result of that
 * lookup is cached after the first call.
 */
package com.prinevo.infra.apm.internal.catcher.sampling

import app.device2.ModuleRegistry
import com.prinevo.infra.apm.internal.utils.ApmTimeUtil
import java.util.LinkedList

/**
 * 采样日志输出
 */
object SamplingLog {
    /**
     * Once the queue holds this many entries, log drops the oldest one before adding, so the queue
     * never grows past 100.
     */
    private const val MAX_LOG_CACHE = 100

    private val logQueue by lazy { LinkedList<String>() }

    private var addTimeTag = true


    private fun enableLog() : Boolean {
        return hasDebugModule()
    }

    private var hasDebugModule : Boolean? = null

    private fun hasDebugModule() : Boolean {
        if (hasDebugModule != null) {
            return hasDebugModule!!
        }
        return try {
            Class.forName("com.prinevo.apmdebug.util.ApmDebugEntry")
            hasDebugModule = true
            true
        } catch (e: Exception) {
            hasDebugModule = false
            false
        }
    }

    /**
     * Entries come out newest first, each preceded by two newlines; an empty queue gives an empty
     * string.
     */
    fun getAllLog() : String {
        var logs = ""
        logQueue.forEach {
            logs += "\n\n$it"
        }
        return logs
    }



    fun log(msg: String) {
        if (!enableLog()) return
        // New entries go to the front, so the tail always holds the oldest entry.
        if (logQueue.size >= MAX_LOG_CACHE) {
            logQueue.removeLast()
        }
        println("SamplingLog> $msg")
        // 添加日期时间头
        val logMsg = if (addTimeTag) {
            "${getTimeTag()}: $msg"
        } else msg
        logQueue.addFirst(logMsg)
    }

    private fun getTimeTag() : String {
        return ApmTimeUtil.getSpecialDateStr(ModuleRegistry.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
    }


    fun logTimeFormat(mill: Long) : String {
        return "$mill(${ApmTimeUtil.getSpecialDateStr(mill, "yyyy-MM-dd HH:mm:ss")})"
    }

}
