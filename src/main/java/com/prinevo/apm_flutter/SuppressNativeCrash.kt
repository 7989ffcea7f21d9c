/*
 * Filters native crash reports from xCrash. hookXCrashNativeHandler uses reflection to swap
 * NativeHandler's crashCallback for a wrapper. The wrapper builds the APM crash pack from the log
 * file, turns it into a JSONObject and checks it against suppressConfig. A crash that matches is
 * posted as a "supressNativeCrash" error instead of going to the original callback. Every other
 * crash, and any failure along the way, goes to the original callback.
 * setSuppressNativeCrashConfig parses the rules from JSON: the outer list is OR and each inner
 * list is AND. The config is read at crash time, so it may be set before or after hooking.
 */
package com.prinevo.apm_flutter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinevo.infra.apm.APM

import org.json.JSONObject

import org.joor.Reflect
import xcrash.ICrashCallback

import java.math.BigDecimal
import java.util.Locale

/**
 * Null means nothing is suppressed; each successful set call replaces the whole rule set.
 */
private var suppressConfig: List<List<MatchConfig>>? = null

/**
 * Hook XCrashNativeHandler 的 crashCallback 字段
 * 通过反射替换 callback 为自定义实现
 * 在自定义回调中先进行过滤判断，未命中时再调用原始回调（保持原有行为）
 */
fun hookXCrashNativeHandler() {
    // Any reflection failure, such as a missing class or field, is posted as an APM error, and the
    // crash callback is left as it was.
    try {
        // 获取 XCrashNativeHandler 类
        val reflector = Reflect.onClass("xcrash.NativeHandler")

        // 获取 crashCallback 字段
        var instance = reflector.call("getInstance")
        val callbackField = instance.field("crashCallback")

        // 保存原始回调
        val originalCallback = callbackField.get<Any?>() as? ICrashCallback

        // 创建包装回调
        val wrappedCallback = if (originalCallback != null) {
            object : ICrashCallback {
                override fun onCrash(logPath: String?, emergency: String?) {
                    // A pack cannot be built without a log file, so the crash goes straight to the
                    // original handling.
                    if (logPath.isNullOrEmpty()) {
                        originalCallback.onCrash(logPath, emergency)
                        return
                    }
                    runCatching {
                        // 通过反射构造 pack 并转换为 JSONObject
                        val packResult = Reflect.onClass(
                            "com.prinevo.infra.apm.internal.data.packer.context.ApmV2CrashNativePackProvider"
                        )
                            .create(logPath)
                            .get<Any>()
                        val pack = Reflect
                            .on(packResult)
                            .call("pack")
                            .get<Any>()
                        // Gson serialises the pack and org.json parses it back, so rule paths
                        // refer to the pack's Gson field names.
                        JSONObject(Gson().toJson(pack))
                    }.onSuccess {
                        if (shouldSuppressNativeCrash(logPath, it, emergency)) {
                            // A suppressed crash never reaches the original callback; it is only
                            // reported through APM.postError.
                            postSuppressedCrash(it)
                        } else {
                            originalCallback.onCrash(logPath, emergency)
                        }
                    }.onFailure {
                        // If building or parsing the pack fails, the crash is reported normally.
                        originalCallback.onCrash(logPath, emergency)
                    }
                }
            }
        } else {
            // 没有原始回调时不替换
            null
        }

        // 替换回调
        if (wrappedCallback != null) {
            // The hook is installed only when an original callback existed to delegate to.
            instance.set("crashCallback", wrappedCallback)
        }

    } catch (e: Exception) {
        // Hook 失败，记录错误但不抛出异常
        APM.postError(
            "PlutterApm",
            e.message,
            "supressNativeCrash",
            "hookXCrashNativeHandler",
            null,
            e
        )
    }
}

private fun matchRule(
    rule: MatchConfig?,
    rootMap: JSONObject?,
): Boolean {
    // A null rule never matches. A null matchKey gives an empty path, which makes findValue return
    // null and the rule fail.
    rule ?: return false
    val keys = rule.matchKey?.split(".") ?: emptyList()
    return compareValue(rule, findValue(keys, rootMap))
}

private fun matchAllRules(
    rules: List<MatchConfig>,
    rootMap: JSONObject?,
): Boolean {
    // An empty group would otherwise pass vacuously; treating it as false means an empty group
    // never suppresses anything.
    if (rules.isEmpty()) {
        return false
    }
    for (rule in rules) {
        if (!matchRule(rule, rootMap)) {
            return false
        }
    }
    return true
}

/**
 * 按点号逐层查找嵌套字段的值。
 * 路径如 ["context", "crash_info_throwable_name"]，表示 context.crash_info_throwable_name。
 * 仅支持 .（点号）作为分隔符。中间层级不存在时沿用上一层对象继续查找。
 */
private fun findValue(list: List<String>, json: JSONObject?): String? {
    // Each key but the last descends one object level. If a level is missing, the search stays on
    // the current object: for "context.x" with no "context", "x" is looked up at the root.
    if (list.isEmpty() || json == null) return null
    var current: JSONObject = json
    for ((index, key) in list.withIndex()) {
        if (index == list.lastIndex) {
            // optString turns numbers and booleans into text, so 5 becomes "5", and it returns an
            // empty string rather than null for a missing key.
            return current.optString(key)
        }
        current = current.optJSONObject(key) ?: current
    }
    return null
}

private fun compareValue(
    rule: MatchConfig,
    actualValue: String?,
): Boolean {
    val expected = rule.matchValue ?: return false
    if (actualValue == null) return false
    // Lowercasing with Locale.ROOT lets "Int" or "BOOL" match regardless of case and device
    // locale.
    val type = rule.valueType?.lowercase(Locale.ROOT)
    val operate = rule.operate

    // 按 valueType 分支：Bool/数值走对应类型比较，String 走字符串比较
    if (type == null || type == "string") {
        // 字符串比较（operate：=  ==  !=  contain  !contain  regex）
        return when (operate) {
            "!=" -> expected != actualValue
            "contain" -> actualValue.contains(expected)
            "!contain" -> !actualValue.contains(expected)
            "regex" -> Regex(expected).containsMatchIn(actualValue)
            else -> expected == actualValue
        }
    } else if ((type == "bool") || (type == "boolean")) {
        // Bool rules ignore operate and compare case-insensitively, so "TRUE" matches "true".
        return expected.equals(actualValue, true)
    } else if (type in NUMERIC_TYPES) {
        // 数字比较（operate: =  ==  >  >=  <  <=）
        return try {
            // BigDecimal compares by value, so actual "1.0" equals expected "1". Text that is not
            // a number throws and yields false.
            val a = BigDecimal(actualValue)
            val b = BigDecimal(expected)
            when (operate) {
                "=", "==" -> a.compareTo(b) == 0
                ">" -> a.compareTo(b) > 0
                ">=" -> a.compareTo(b) >= 0
                "<" -> a.compareTo(b) < 0
                "<=" -> a.compareTo(b) <= 0
                else -> expected == actualValue
            }
        } catch (_: Throwable) {
            false
        }
    } else {
        // 其他类型按字符串相等比较
        return expected == actualValue
    }
}

// ------------------------- 对外 API -------------------------

/**
 * 设置屏蔽配置（JSON 数组，每项为 MatchConfig[]）。
 */
fun setSuppressNativeCrashConfig(config: String?) {
    // A null or blank config turns suppression off.
    if (config.isNullOrBlank()) {
        suppressConfig = null
        return
    }
    try {
        val type = object : TypeToken<List<List<MatchConfig>>>() {}.type
        // If parsing fails, the previous rule set stays in effect.
        suppressConfig = Gson().fromJson(config, type)
    } catch (e: Throwable) {
        APM.postError("PlutterApm", e.message, "supressNativeCrash", "setSuppressNativeCrashConfig", config, e)
    }
}

/**
 * 根据当前已设置的配置判断是否应屏蔽该次 Native 上报。
 * 配置为二维数组：外层 or(||)，内层 and(&&)。
 */
fun shouldSuppressNativeCrash(logPath: String?, pack: JSONObject, emergency: String?): Boolean {
    // Any exception while matching is reported and treated as no match, so the crash is reported
    // normally.
    return try {
        val config = suppressConfig ?: return false
        return matchAnyRuleSet(config, pack)
    } catch (e: Throwable) {
        APM.postError("PlutterApm", e.message, "supressNativeCrash", "shouldSuppressNativeCrash", logPath, e)
        false
    }
}

// 数值相关的类型标识，统一走 BigDecimal 比较
private val NUMERIC_TYPES = setOf("double", "number", "int", "num", "long", "float", "integer")

// ------------------------- 内部逻辑 -------------------------

/** 二维数组：外层 or（任一组匹配即命中），内层 and（组内全部 true） */
fun matchAnyRuleSet(
    configs: List<List<MatchConfig>>?,
    jsonObject: JSONObject,
): Boolean {
    return try {
        if (configs.isNullOrEmpty()) return false
        // Empty or null groups are skipped. For [[A,B],[C]] the crash is suppressed when A and B
        // both hold, or when C holds.
        configs.any { list -> !list.isNullOrEmpty() && matchAllRules(list, jsonObject) }
    } catch (_: Throwable) {
        // Errors such as an invalid regex in a rule end here as false.
        false
    }
}

/**
 * 构造并上报被屏蔽的 native crash，类型为 supressNativeCrash，内容为原始 native crash 数据。
 * 供 callback 在过滤命中时调用。
 */
fun postSuppressedCrash(pack: JSONObject) {
    // Without a "context" object both name and message are null, and the full pack is still sent
    // as the payload.
    val context = pack.optJSONObject("context")
    val crashName = context?.optString("crash_info_throwable_name")
    val crashMessage = context?.optString("crash_info_msg")
    try {
        // 上报被屏蔽的 crash
        APM.postError(
            "PlutterApm",
            crashMessage,
            "supressNativeCrash",
            crashName,
            pack.toString()
        )
    } catch (e: Throwable) {
        // If the first post throws, the failure itself is posted.
        APM.postError(
            "PlutterApm",
            e.message,
            "supressNativeCrash",
            "APM.Error.post",
            "transformToError",
            e
        )
    }
}
