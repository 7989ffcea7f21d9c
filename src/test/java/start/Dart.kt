/*
 * Plays the Dart side of a FlutterEngine for the tests. invoke() encodes a MethodCall with
 * StandardMethodCodec, hands it to the DartExecutor, and runs the main looper until the reply
 * callback fires or the timeout passes. The receiver set in init records every call from native to
 * Dart, passes it to onCall, and always answers success with null. The calls list is locked for
 * each change and read, and callsTo returns a filtered copy.
 */
package start

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.robolectric.Shadows.shadowOf

/** The Dart side of the engine, for the start command and the tests: calls native, records calls back. */
class Dart(private val engine: FlutterEngine, private val onCall: (String, MethodCall) -> Unit = { _, _ -> }) {
    private val codec = StandardMethodCodec.INSTANCE
    val calls = mutableListOf<Pair<String, MethodCall>>()

    init {
        engine.dartExecutor.setDartReceiver { channel, message, reply ->
            val call = codec.decodeMethodCall(message)
            synchronized(calls) { calls += channel to call }
            onCall(channel, call)
            reply.reply(codec.encodeSuccessEnvelope(null))
        }
    }

    data class Reply(val kind: String, val value: Any? = null, val code: String? = null, val message: String? = null) {
        override fun toString() = when (kind) {
            "success" -> "success $value"
            "error" -> "error $code: $message"
            else -> kind
        }
    }

    /** Delivers a call as Dart would and waits up to [timeoutMs] for its reply, running the main looper. */
    fun invoke(channel: String, method: String, arguments: Any? = null, timeoutMs: Long = 15000): Reply {
        var reply: Reply? = null
        engine.dartExecutor.handleMessageFromDart(channel, codec.encodeMethodCall(MethodCall(method, arguments))) {
            // A null reply means no handler answered the call.
            reply = when (it) {
                null -> Reply("notImplemented")
                else -> try {
                    Reply("success", codec.decodeEnvelope(it))
                } catch (e: StandardMethodCodec.FlutterException) {
                    Reply("error", e.details, e.code, e.message)
                }
            }
        }
        val end = System.currentTimeMillis() + timeoutMs
        // The reply can only arrive while the looper runs, so each pass idles it and sleeps 5 ms
        // only if no reply has come yet.
        while (reply == null && System.currentTimeMillis() < end) {
            idle()
            if (reply == null) Thread.sleep(5)
        }
        // A timeout gives the kind "no reply" instead of throwing.
        return reply ?: Reply("no reply")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun callsTo(channel: String) = synchronized(calls) { calls.filter { it.first == channel }.map { it.second } }
}
