package flutter.logging

import android.content.Context
import io.flutter.plugin.common.MethodChannel

/** Handles the calls of one "<handler>-<method>" prefix; each call answers through [result]. */
interface CallHandler {
    fun handleCall(context: Context, methodName: String, params: Map<String, Any?>, result: MethodChannel.Result)
}
