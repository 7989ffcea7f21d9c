/*
 * Turns an ANR trace text file into an AnrInfo by reading it once, line by line, with one small
 * state flag per section. genInfo drives the scan and hands single lines to the private
 * extractors, which write straight into the shared AnrInfo. The pid line and the shortMsg section
 * are each taken once, while any number of thread stack blocks are gathered. Whatever was
 * collected is stored even when reading fails midway, and a missing name falls back to a fixed
 * label.
 */
package com.prinevo.infra.apm.internal.data.packer.info

import com.prinevo.infra.apm.internal.data.model.info.AnrBackTraceInfo
import com.prinevo.infra.apm.internal.data.model.info.AnrInfo
import com.prinevo.infra.apm.internal.utils.ApmInternalUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.regex.Pattern

object ApmV2AnrInfoProvider {

    private const val TAG = "AnrInfoProvider"

    const val PREFIX_PID = "pid:"
    const val PREFIX_SHORT_MSG = "shortMsg:"
    const val PREFIX_LONG_MSG = "longMsg:"

    /**
     * Fills processId and processName from a line shaped like "pid: 1234  >>> com.example.app
     * <<<", giving "1234" and "com.example.app"; a line without exactly two spaces before ">>>"
     * leaves both untouched.
     */
    private fun extractProcessInfo(line: String, info: AnrInfo) {
        try {
            val pattern = Pattern.compile("pid: (.*?) {2}>>> (.*?) <<<")
            val matcher = pattern.matcher(line)
            if (matcher.find()) {
                val count = matcher.groupCount()
                if (count >= 1) {
                    info.processId = matcher.group(1)?.trim()
                }
                if (count >= 2) {
                    info.processName = matcher.group(2)?.trim()
                }
            }
        } catch (e: Exception) {
            ApmInternalUtil.logE("$TAG extractProcessInfo error:$e")
        }
    }

    /**
     * Called for every non-blank line in the shortMsg section, so shortMsg ends up as the last
     * such line and name as the last one that matched.
     */
    private fun extractShortMsg(line: String, info: AnrInfo) {
        try {
            // For "ANR in com.example.app (com.example.app/.Main)" the group is "ANR in
            // com.example.app", everything before the first " (".
            val pattern = Pattern.compile("(ANR.*?) \\(")
            val matcher = pattern.matcher(line)
            if (matcher.find() && matcher.groupCount() >= 1) {
                info.name = matcher.group(1)
            }
            info.shortMsg = line
        } catch (e: Exception) {
            ApmInternalUtil.logE("$TAG extractShortMsg error:$e")
        }
    }

    /**
     * Returns an empty AnrInfo for a null, empty or directory path; otherwise each state is -1 for
     * not seen, 0 for inside the section and 1 for finished. Checks run in a fixed order (pid,
     * stack head, open stack, shortMsg, longMsg), so a line that could start a later section is
     * taken by an earlier one that is still open.
     */
    @JvmStatic
    fun genInfo(anrFilePath: String?): AnrInfo {
        val info = AnrInfo()

        if (anrFilePath == null || anrFilePath.isEmpty()) {
            return info
        }

        val file = File(anrFilePath)
        if (file.isDirectory) {
            return info
        }


        var bufferedReader: BufferedReader? = null

        var pidState = -1
        var shortMsgState = -1
        var longMsgState = -1
        var stackState = -1
        var stackTracePart: ArrayList<AnrBackTraceInfo>? = null
        val stackTraces = ArrayList<List<AnrBackTraceInfo>>()
        val longMsgList = ArrayList<String>()
        try {
            bufferedReader = BufferedReader(InputStreamReader(FileInputStream(file), Charset.defaultCharset()))

            var readLine: String?

            while (bufferedReader.readLine().also { readLine = it } != null) {
                //extract pid / processName
                if (pidState == -1 && readLine!!.startsWith(PREFIX_PID)) {
                    // Only the first "pid:" line is parsed; later ones fall through to the other
                    // checks.
                    extractProcessInfo(readLine!!.trim(), info)
                    pidState = 1
                    continue
                }

                // extract stackTrace
                if (stackState == -1 && isStackTraceHead(readLine!!)) {
                    // A head is a thread line such as "\"main\" prio=5 tid=1 Runnable", and it
                    // becomes the first entry of a new block.
                    stackTracePart = ArrayList()
                    stackTracePart!!.add(AnrBackTraceInfo(readLine!!.trim()))
                    stackState = 0
                    continue
                }
                if (stackState == 0) {
                    val anrStackTrace = readLine!!.trim()
                    // A blank line closes the block and resets the state to -1 so the next thread
                    // head can start another block; a block still open at end of file is not added
                    // to stackTraces.
                    if (anrStackTrace.isEmpty()) {
                        if (stackTracePart != null) {
                            stackTraces.add(stackTracePart)
                        }
                        stackState = -1
                    } else {
                        stackTracePart?.add(AnrBackTraceInfo(anrStackTrace))
                    }
                    continue
                }

                // The "shortMsg:" line itself is skipped; only the lines after it, up to the first
                // blank one, are read, and once closed the section is never reopened.
                if (shortMsgState == -1 && readLine!!.startsWith(PREFIX_SHORT_MSG)) {
                    shortMsgState = 0
                    continue
                }
                if (shortMsgState == 0) {
                    val shortMsg = readLine!!.trim()
                    if (shortMsg.isEmpty()) {
                        shortMsgState = 1
                    } else {
                        extractShortMsg(shortMsg, info)
                    }
                    continue
                }

                // Same scheme as shortMsg, but each trimmed line is kept, in order, in
                // longMsgList.
                if (longMsgState == -1 && readLine!!.startsWith(PREFIX_LONG_MSG)) {
                    longMsgState = 0
                    continue
                }
                if (longMsgState == 0) {
                    val longMsg = readLine!!.trim()
                    if (longMsg.isEmpty()) {
                        longMsgState = 1
                    } else {
                        longMsgList.add(longMsg)
                    }
                    continue
                }
            }
        } catch (e: Exception) {
            ApmInternalUtil.logE("$TAG genInfo error:$e")
        } finally {
            // Assigned in finally so that sections read before an I/O error still reach the
            // result.
            info.stackTraces = stackTraces
            info.longMsg = longMsgList
            try {
                bufferedReader?.close()
            } catch (ignored: Exception) {
            }
        }

        // Covers both a file with no matching shortMsg line and a read that failed early.
        if (info.name.isNullOrEmpty()) {
            info.name = "Anr Exception"
        }
        return info
    }

    private fun isStackTraceHead(line: String): Boolean {
        val pattern = Regex("\".*?\" prio=.+? tid=.+?")
        return pattern.containsMatchIn(line)
    }
}
