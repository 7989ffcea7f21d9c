/*
 * Wraps a list of Flutter frame strings in a Throwable so they can be posted as an ordinary
 * exception stack. fillInStackTrace returns at once, so the reporting thread's own stack is never
 * captured. getStackTrace rebuilds the elements from the frames each time it is called.
 */
package com.prinevo.apm_flutter

class FlutterThrowable(private val frames: List<String>?) : Throwable("Flutter Throwable", null) {

    override fun fillInStackTrace(): Throwable = this

    /**
     * A null frame list gives an empty stack; otherwise each frame becomes one element, in order.
     */
    override fun getStackTrace(): Array<StackTraceElement> {
        return frames?.map { frame ->
            parseStackFrame(frame)
        }?.toTypedArray() ?: emptyArray()
    }

    private fun parseStackFrame(frame: String): StackTraceElement {
        var className = ""
        var methodName = ""
        var fileName = ""
        var lineNumber = 0

        runCatching {
            // 提取类名和方法名
            val classMethodPart = frame.substringBefore("(") // 括号前的 "类名.方法名"
            if (classMethodPart.contains(".")) {
                // 分割获取类名和方法名
                className = classMethodPart.substringBefore(".")
                methodName = classMethodPart.substring(classMethodPart.indexOf(".") + 1)
            } else {
                className = classMethodPart
            }

            // 提取文件名和行号
            val addressPart = Regex("\\((.*?)\\)").find(frame)?.groupValues?.getOrNull(1) // 获取括号中的内容
                ?: return StackTraceElement(className, methodName, "", 0)
            addressPart.let {
                // 末尾的数字为行号，其前面的部分为文件名
                val fileLineRegex = Regex("(\\D+)(\\d+)\$")
                val matchResult = fileLineRegex.find(it) ?: return StackTraceElement(className, methodName, addressPart, 0)
                fileName = matchResult.groupValues[1] // 文件名
                lineNumber = runCatching { matchResult.groupValues[2].toIntOrNull() ?: 0 }.getOrDefault(0) // 行号
            }
        }.getOrElse {
            return StackTraceElement(className, methodName, "", 0)
        }

        return StackTraceElement(className, methodName, fileName, lineNumber)
    }
}
