/*
 * Renders a view hierarchy as indented text with one class name per line, walking depth-first in
 * child order until a depth limit is reached.
 */
package com.prinevo.infra.apm.internal.utils

import android.view.View
import android.view.ViewGroup

internal object ViewTreeUtil {

    internal fun convertToString(rootView: View, maxDepth: Int): String {
        return StringBuilder().also { result ->
            appendViewInfo(
                result,
                rootView,
                "",
                0,
                maxDepth
            )
        }.toString()
    }

    private fun appendViewInfo(
        builder: StringBuilder,
        view: View,
        prefix: String,
        depth: Int,
        maxDepth: Int
    ) {
        // Depth starts at 0, so maxDepth 2 prints the root and its direct children, and maxDepth 0
        // or less returns an empty string.
        if (depth >= maxDepth) {
            return
        }
        val currentClass = view.javaClass
        val className = currentClass.name
        // Class names starting with "android", which includes androidx, are shortened to the
        // simple name; app classes keep their fully qualified name.
        val classNameSimplified = if (className.startsWith("android")) {
            currentClass.simpleName
        } else {
            currentClass.name
        }
        // 生成控件描述
        builder.append(prefix).append(classNameSimplified).append("\r\n")
        // 递归输出所有子 View
        if (view is ViewGroup && view.childCount > 0) {
            // Each level adds one tab, so a FrameLayout holding a TextView, with maxDepth 2, gives
            // "FrameLayout\r\n\tTextView\r\n".
            val newPrefix = "$prefix\t"
            val nextDepth = depth + 1
            for (i in 0 until view.childCount) {
                appendViewInfo(
                    builder,
                    view.getChildAt(i),
                    newPrefix,
                    nextDepth,
                    maxDepth
                )
            }
        }
    }
}
