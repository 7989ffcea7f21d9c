/*
 * Parses a native crash log into a NativeCrashInfo in a single pass over its lines. getInfo tests
 * each line against an else-if chain of section prefixes. It hands single lines to the small
 * extractors for process and thread ids, the signal and the abort message, and gathers the
 * backtrace and Java stack trace sections into lists. Each section is taken once, the loop stops
 * as soon as all five are finished, and any exception is swallowed, leaving whatever fields were
 * already set.
 */
package com.prinevo.infra.apm.internal.data.packer.info

import android.text.TextUtils
import com.prinevo.infra.apm.internal.data.model.info.NativeBackTraceInfo
import com.prinevo.infra.apm.internal.data.model.info.NativeCrashInfo
import com.prinevo.infra.apm.internal.data.model.info.NativeJavaTraceInfo
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.LinkedList
import java.util.regex.Pattern

object ApmV2NativeCrashInfoProvider {

    private const val PREFIX_P_T = "PPPT"
    private const val PREFIX_SIGNAL = "PPSG"
    private const val PREFIX_ABORT = "Abort message:"

    /**
     * Reads the parenthesized values in order as process id, thread id, thread name and process
     * name: "PPPT (123) (456) (main) (com.example)" gives 123, 456L, "main" and "com.example". A
     * non-numeric first or second value throws NumberFormatException, which the outer catch in
     * getInfo absorbs.
     */
    private fun extractProcessAndThread(line: String, info: NativeCrashInfo) {
        val pattern = Pattern.compile("\\((.*?)\\)")
        val matcher = pattern.matcher(line)
        val groups = ArrayList<String>()
        while (matcher.find()) {
            groups.add(matcher.group(1))
        }
        if (groups.size > 0) {
            info.processId = groups[0].toInt()
        }
        if (groups.size > 1) {
            info.threadId = groups[1].toLong()
        }
        if (groups.size > 2) {
            info.threadName = groups[2]
        }
        if (groups.size > 3) {
            info.processName = groups[3]
        }
    }

    /**
     * Strips the prefix and surrounding whitespace or control characters, then one pair of
     * enclosing single quotes: "Abort message: 'boom'" yields "boom", while "''" stays as it is
     * because its length is not above 2.
     */
    private fun getAbortMsg(line: String): String? {
        return if (line.startsWith(PREFIX_ABORT) && !TextUtils.isEmpty(line)) {
            line.substring(PREFIX_ABORT.length).trim { it <= ' ' }.let {
                if (it.startsWith("'") && it.endsWith("'") && it.length > 2) {
                    it.substring(1, it.length - 1)
                } else {
                    it
                }
            }
        } else {
            null
        }
    }

    /**
     * Collects every bracketed group on the line in order; getSignal keeps only the first, so
     * "PPSG [x] [y]" gives "x".
     */
    private fun getInfoInSignalLine(line: String): List<String> {
        val pattern = Pattern.compile("\\[(.*?)\\]")
        val matcher = pattern.matcher(line)
        val result = ArrayList<String>()
        while (matcher.find()) {
            result.add(matcher.group(1))
        }
        return result
    }

    private fun getSignal(line: String): String? {
        val result = getInfoInSignalLine(line)
        return if (result.isNotEmpty()) result[0] else null
    }

    /**
     * A directory path returns an empty NativeCrashInfo, and a missing or unreadable file does the
     * same through the outer catch.
     */
    fun getInfo(logPath: String): NativeCrashInfo {
        val info = NativeCrashInfo()
        try {
            val file = File(logPath)
            if (file.isDirectory) {
                return info
            }

            val inputStream = FileInputStream(file)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream, Charset.defaultCharset()))
            var readLine: String?

            var pPtState = -1
            var signalState = -1
            var abortState = -1
            var backtraceState = -1
            var javaStackTraceState = -1
            var backtrace: MutableList<NativeBackTraceInfo>? = null
            var javaStackTrace: MutableList<NativeJavaTraceInfo>? = null
            var abortMsg: String? = null
            var signal: String? = null

            try {
                while (bufferedReader.readLine().also { readLine = it } != null) {

                    // Only one branch runs per line, and the open-section branches sit after the
                    // earlier headers. While the backtrace is open, a "java stacktrace" line is
                    // stored as a backtrace frame, so the Java section can begin only after the
                    // backtrace has been closed by a blank line, or if it never opened.
                    if (pPtState == -1 && readLine!!.startsWith(PREFIX_P_T)) {
                        extractProcessAndThread(readLine!!, info)
                        pPtState = 1
                    } else if (signalState == -1 && readLine!!.startsWith(PREFIX_SIGNAL)) {
                        signal = getSignal(readLine!!)
                        signalState = 1
                    } else if (abortState == -1 && readLine!!.startsWith(PREFIX_ABORT)) {
                        abortMsg = getAbortMsg(readLine!!)
                        abortState = 1
                    } else if (backtraceState == -1 && readLine!!.startsWith("backtrace:")) {
                        // The header lines carry no frames themselves; frames are the trimmed
                        // lines that follow, up to the first blank one.
                        if (backtrace == null) {
                            backtrace = LinkedList<NativeBackTraceInfo>()
                            backtraceState = 0
                        }
                    } else if (backtraceState == 0) {
                        val backtraceInfo = readLine!!.trim { it <= ' ' }
                        if (TextUtils.isEmpty(backtraceInfo)) {
                            backtraceState = 1
                        } else {
                            backtrace?.add(NativeBackTraceInfo(backtraceInfo))
                        }
                    } else if (javaStackTraceState == -1 && readLine!!.startsWith("java stacktrace")) {
                        if (javaStackTrace == null) {
                            javaStackTrace = LinkedList()
                            javaStackTraceState = 0
                        }
                    } else if (javaStackTraceState == 0) {
                        val javaTraceInfo = readLine!!.trim { it <= ' ' }
                        if (TextUtils.isEmpty(javaTraceInfo)) {
                            javaStackTraceState = 1
                        } else {
                            javaStackTrace?.add(NativeJavaTraceInfo(javaTraceInfo))
                        }
                    }

                    // Reading stops early only when every section has been seen and closed; if any
                    // one is absent, the whole file is read.
                    if (backtraceState == 1 && javaStackTraceState == 1 && abortState == 1 && pPtState == 1 && signalState == 1) {
                        break
                    }
                }
            } finally {

                // Set in finally so partial results survive an exception; the process and thread
                // fields were already written directly into info.
                info.abortMsg = abortMsg
                info.signal = signal
                info.backTrace = backtrace
                info.javaStackTrace = javaStackTrace

                bufferedReader.close()
            }
        } catch (ignored: Exception) {
        }
        return info
    }
}
