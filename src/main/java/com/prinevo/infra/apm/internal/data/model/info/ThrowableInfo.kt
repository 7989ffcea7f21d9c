/*
 * Captures a throwable as serializable data: message, class name and stack frames, plus process
 * and thread fields set elsewhere. load fills the top-level fields from the given throwable and,
 * when asked, walks its cause chain through getFullInfo, which records one message line and one
 * trimmed frame list per throwable. loadCause2 instead replaces the top-level fields with a single
 * cause chosen from the chain, preferring one whose frames carry the configured focus prefix. Both
 * swallow exceptions during frame capture, which can leave fields only partly filled.
 */
package com.prinevo.infra.apm.internal.data.model.info

import androidx.core.util.Pair
import com.prinevo.infra.apm.APM
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedList

class ThrowableInfo: Serializable {
    var processName: String? = null
    var processId: Int = 0
    var threadName: String? = null
    var threadId: Long = 0
    var message: String? = null //错误信息
    var localizedMessage: String? = null //本地化后的错误信息
    var throwableName: String? = null // 异常的名字

    var fullMessages: List<String>? = null
    var stackTraceList: List<StackTraceElementInfo>? = null
    var fullStackTraceLists: List<List<StackTraceElementInfo>>? = null

    /**
     * Does nothing for null; message, localizedMessage and throwableName are set before the try,
     * so they survive a failure in frame capture.
     */
    fun load(e: Throwable?, isFull: Boolean) {
        if (e == null) return

        message = e.message
        localizedMessage = e.localizedMessage
        throwableName = e.javaClass.name

        try {
            stackTraceList = getStackTraceListFromThrowable(e)

            // The full fields stay null unless isFull; getFullInfo returns null only for a null
            // throwable, which cannot reach this point.
            if (isFull) {
                val r = getFullInfo(e)
                if (r != null) {
                    fullMessages = r.first
                    fullStackTraceLists = r.second
                }
            }
        } catch (igm: Exception) {

        }
    }

    companion object {
        /**
         * Appends one message and one frame list per throwable, depth-first along cause, so index
         * k in both lists refers to the same throwable.
         */
        private fun getFullInfoRecursive(e: Throwable,
                                         isCausedBy: Boolean,
                                         parentStackTraceElements: Array<StackTraceElement>?,
                                         messageList: MutableList<String>,
                                         stackTraceInfoLists: MutableList<MutableList<StackTraceElementInfo>>,
                                         seen: MutableSet<Throwable>,
                                         flattenMaxLen: Int,
                                         exceptionsMaxNum: Int) {
            // The identity set stops cause cycles, and the size check caps the chain: with
            // exceptionsMaxNum 10, the eleventh throwable and any after it are dropped.
            if (seen.contains(e) || seen.size >= exceptionsMaxNum) {
                return
            }
            seen.add(e)

            // message
            var className = e.javaClass.name
            val message = e.localizedMessage
            if (message != null) {
                className = "$className: $message"
            }
            // Produces headers such as "Caused by: java.io.IOException: closed" for every
            // throwable after the first.
            if (isCausedBy) {
                className = "Caused by: $className"
            }
            messageList.add(className)

            // Calculate common stack trace lines
            val stackTraceElements = e.stackTrace
            // Walks both traces from the bottom while frames match, dropping the shared tail.
            // Example: a child with 5 frames whose last 3 equal the parent's last 3 stops with m
            // at 1, then 2 after the increment, keeping frames 0 and 1. For the root, n is -1, so
            // nothing is trimmed.
            var m = stackTraceElements.size - 1
            var n = if (parentStackTraceElements == null)-1 else parentStackTraceElements.size - 1

            // 共同部分剪枝
            while (m >= 0 && n >= 0) {
                val stackTraceElement = stackTraceElements[m]
                val parentStackTraceElement = parentStackTraceElements!![n]
                if (stackTraceElement != parentStackTraceElement) {
                    break
                }
                m--
                n--
            }
            m += 1

            // info
            val flattenLen = Math.min(m, Math.max(flattenMaxLen, 0))
            val stackTraceInfoList = ArrayList<StackTraceElementInfo>(flattenLen)
            var i = 0
            while (i < flattenLen) {
                stackTraceInfoList.add(StackTraceElementInfo(stackTraceElements[i]))
                i += 1
            }
            stackTraceInfoLists.add(stackTraceInfoList)

            // 解析子异常
            val cause = e.cause
            // Passes this throwable's frames as the parent for trimming the cause; the depth is
            // bounded by exceptionsMaxNum.
            if (cause != null) {
                getFullInfoRecursive(cause, true, stackTraceElements, messageList, stackTraceInfoLists, seen, flattenMaxLen, exceptionsMaxNum)
            }
        }

        fun getFullInfo(e: Throwable?): Pair<List<String>, List<List<StackTraceElementInfo>>>? {
            if (e == null) {
                return null
            }

            val messageList = ArrayList<String>()
            val stackTraceInfoLists = ArrayList<MutableList<StackTraceElementInfo>>()
            // Identity-based, so distinct throwables that compare equal are still each visited
            // once.
            val seen = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())

            // Fixed caps: 128 frames per throwable and 10 throwables per chain.
            getFullInfoRecursive(e, false, null, messageList, stackTraceInfoLists, seen, 128, 10)
            return Pair(messageList, stackTraceInfoLists)
        }

        /**
         * Always returns a list, empty for null, holding at most the first 100 frames counted from
         * the top of the stack.
         */
        fun getStackTraceListFromThrowable(e: Throwable?): MutableList<StackTraceElementInfo> {
            val stackTraceElementInfoList = LinkedList<StackTraceElementInfo>()

            if (e == null) {
                return stackTraceElementInfoList
            }

            val stackTraceElements = e.stackTrace

            var i = 0
            val len = Math.min(stackTraceElements.size, 100)
            while (i < len) {
                val stackTraceElement = stackTraceElements[i]
                stackTraceElementInfoList.add(StackTraceElementInfo(stackTraceElement))
                i += 1
            }

            return stackTraceElementInfoList
        }
    }


    /**
     * 检查前100帧中是否有类名以关注前缀开头的栈
     */
    private fun checkStackTrace(e: Throwable): Boolean {
        val stackTraceElements = e.stackTrace
        var i = 0
        val len = stackTraceElements.size.coerceAtMost(100)
        while (i < len) {
            val stackTraceElement = stackTraceElements[i]
            if (stackTraceElement.className != null && stackTraceElement.className.startsWith(APM.mainConfig.prefixFocusTrace)) {
                return true
            }
            i++
        }
        return false
    }

    /**
     * Leaves all fields untouched when the throwable itself already has a focus frame; otherwise
     * it picks a replacement from its causes.
     */
    fun loadCause2(e: Throwable?) {
        if (e == null) {
            return
        }
        if (checkStackTrace(e)) {
            return
        }
        var cause: Throwable = e
        var firstCause: Throwable ? = null
        var i = 0
        var findCause = false
        try {
            // Follows at most 5 cause links and stops at a self-referencing cause. Example: for a
            // chain A to B to C where only C has a focus frame, i ends at 2 and C is chosen.
            while (cause.cause != null && cause !== cause.cause) {
                i++
                cause = cause.cause!!
                if (firstCause == null) {
                    firstCause = cause
                }
                if (checkStackTrace(cause)) {
                    findCause = true
                    break
                }
                if (i >= 5) {
                    break
                }
            }
            var target: Throwable? = cause
            // With no focus match the first cause is used; for a throwable with no cause, target
            // is null and nothing changes.
            if (findCause.not()) {
                // 找不到，用第一个
                target = firstCause
            }
            // Only these four fields are replaced; fullMessages and fullStackTraceLists keep
            // whatever load set.
            if (target != null) {
                message = target.message
                localizedMessage = target.localizedMessage
                throwableName = target.javaClass.name
                stackTraceList = getStackTraceListFromThrowable(target)
            }
        } catch (ignore: Exception) {
        }

    }
}
