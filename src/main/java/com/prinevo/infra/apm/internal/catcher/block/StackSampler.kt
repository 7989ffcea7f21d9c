/*
 * Samples the main thread's stack on a background HandlerThread every
 * BlockCatcher.config.sampleInterval while a dump is running, and returns the samples that fall
 * inside a time window. The Handler exists only once start's thread has prepared its looper, so
 * startDump and stopDump do nothing before then. Samples are keyed by elapsedRealtime in an
 * insertion-ordered map capped at maxEntry. The lock on sStackMap guards both the map and
 * mFilterCache, because dumpInfo runs on the sampler thread while the other methods run on the
 * caller's thread.
 */
package com.prinevo.infra.apm.internal.catcher.block

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.prinevo.infra.apm.internal.data.model.info.StackTraceElementInfo
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class StackSampler(private val mFilter: SamplerFilter?) {

    companion object {
        private const val SEPARATOR = "\r\n"
        private const val TAG = "StackSampler"
    }

    private val mRunning = AtomicBoolean(false)
    private val sStackMap: LinkedHashMap<Long, List<StackTraceElementInfo>> = LinkedHashMap()
    /**
     * Text of the last stored sample; a sample identical to it is not stored again.
     */
    private var mFilterCache: String? = null

    private var mStackThread: HandlerThread? = null
    private var mStackHandler: Handler? = null
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            dumpInfo()
            // Reschedules itself only while running, so clearing the flag and removing callbacks
            // in stopDump ends the loop.
            if (mRunning.get() && mStackHandler != null) {
                mStackHandler?.postDelayed(this, BlockCatcher.config.sampleInterval)
            }
        }
    }

    @SuppressLint("DependencyApiCheck")
    private fun dumpInfo() {
        val exceptionStack = StringBuilder()
        val mainThread = Looper.getMainLooper().thread
        val stackTraceList = mutableListOf<StackTraceElementInfo>()
        val stackTrace = mainThread.stackTrace
        for (s in stackTrace) {
            if (s != null) {
                exceptionStack.append(s.toString()).append(SEPARATOR)
                stackTraceList.add(StackTraceElementInfo(s))
            }
        }
        synchronized(sStackMap) {
            if (!shouldIgnore(exceptionStack)) {
                // LinkedHashMap iterates in insertion order, so the first key is the oldest
                // sample. With maxEntry 3 and samples at 10, 20 and 30, a fourth sample at 40
                // evicts 10.
                if (sStackMap.size == BlockCatcher.config.maxEntry) {
                    sStackMap.remove(sStackMap.keys.iterator().next())
                }
                sStackMap[SystemClock.elapsedRealtime()] = stackTraceList
            }
        }
    }

    private fun filter(stackTraces: List<StackTraceElementInfo>?): List<StackTraceElementInfo>? {
        // With no filter or no stored list, the input passes through unchanged. Otherwise the
        // whole list is kept if any one frame concerns the filter, and dropped if none does.
        if (mFilter == null || stackTraces == null) {
            return stackTraces
        }
        for (elementInfo in stackTraces) {
            if (mFilter.concern(elementInfo.className)) {
                return stackTraces
            }
        }
        return null
    }

    private fun shouldIgnore(stringBuilder: StringBuilder): Boolean {
        if (TextUtils.equals(mFilterCache, stringBuilder.toString())) {
            return true
        }
        mFilterCache = stringBuilder.toString()
        return false
    }

    fun getThreadStackEntries(
        startTime: Long,
        endTime: Long
    ): ArrayList<List<StackTraceElementInfo>> {
        val result = ArrayList<List<StackTraceElementInfo>>()
        synchronized(sStackMap) {
            for (entryTime in sStackMap.keys) {
                // Only samples taken strictly after startTime and before endTime count, taken in
                // insertion order, and collection stops once maxStack lists are gathered.
                if (startTime + 1 <= entryTime && entryTime < endTime) {
                    filter(sStackMap[entryTime])?.apply {
                        result.add(this)
                    }
                    if (result.size >= BlockCatcher.config.maxStack) {
                        return result
                    }
                }
            }
        }
        return result
    }

    fun shutDown() {
        stopDump()
        mStackThread?.apply { quit() }
    }

    fun start() {
        if (mStackThread == null) {
            mStackThread = object : HandlerThread("BlockMonitor") {
                override fun onLooperPrepared() {
                    mStackThread?.apply {
                        mStackHandler = Handler(looper)
                    }
                }
            }
            mStackThread?.run { start() }
        }
    }

    fun startDump() {
        if (mStackHandler == null) {
            return
        }
        if (mRunning.get()) {
            return
        }
        mRunning.set(true)
        mStackHandler?.removeCallbacks(mRunnable)
        mStackHandler?.postDelayed(mRunnable, BlockCatcher.config.sampleInterval)
    }

    fun stopDump() {
        if (mStackHandler == null) {
            return
        }
        if (!mRunning.get()) {
            return
        }

        mRunning.set(false)
        synchronized(sStackMap) {
            // Clearing the cache lets the first sample of the next dump be stored even if it
            // matches the last sample of this dump.
            mFilterCache = null
        }
        mStackHandler?.removeCallbacks(mRunnable)
    }
}
