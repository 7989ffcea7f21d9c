/*
 * Bridges an Android CancellationSignal to a Dart-side method channel so that a cancel on either
 * side reaches the other once. The constructor wires two entry points into the shared
 * handleCancel: the channel handler answers Dart's "init" and "cancel" calls, and the signal's
 * cancel listener answers native cancellation. Two boxed flags, captured by both lambdas, record
 * whether Dart started the cancel and whether a native cancel came before the channel was ready.
 * After a native cancel, Dart is told on the main thread and the channel is then released.
 */
package app.cancel

import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import kotlin.jvm.internal.Ref

class CancellationChannel private constructor(
    messenger: BinaryMessenger?,
    id: String,
    ready: Boolean
) : ChannelBase<ChannelBase.ChannelConfig>(
    messenger, id, ChannelNames.ChannelName.CANCELLATION_SIGNAL.value(),
    ChannelBase.ChannelConfig(
        messenger,
        DEFAULT_CHANNEL_NAME,
        id,
        StandardMethodCodec.INSTANCE
    )
),
    ArgumentCaster {
    /**
     * Gates notification: while false, a native cancel is parked in pendingCancel instead of being
     * sent to Dart.
     */
    private var ready: Boolean =ready

    var cancellationSignal: CancellationSignal? = CancellationSignal()
        private set

    init {
        if (ready) {
            // Posted to the main looper so Dart gets "init" after construction finishes; create
            // always passes true, so every instance built through it sends this.
            Handler(Looper.getMainLooper()).post(Runnable { postInit(this) })
        }
        // wasCancelledFromDart: the cancel came from Dart, so Dart is not notified back
        val wasCancelledFromDart = Ref.BooleanRef()
        val pendingCancel = Ref.BooleanRef() // cancel arrived before the flutter channel was ready
        // The non-null assertion needs a config to exist at construction; the two boxes are the
        // same objects the cancel listener below captures, so both paths see one set of flags.
        getChannel()!!.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            handleCall(
                this,
                pendingCancel,
                wasCancelledFromDart,
                call,
                result
            )
        }

        // CancellationSignal runs this listener on the thread that calls cancel, including the
        // cancel made from the "cancel" branch of handleCall.
        cancellationSignal!!.setOnCancelListener {
            onNativeCancel(
                this,
                pendingCancel,
                wasCancelledFromDart
            )
        }
    }

    /**
     * Detaching the listener before dropping the signal means a later cancel on a retained
     * reference no longer reaches handleCancel.
     */
    override fun release() {
        super.release()
        cancellationSignal?.setOnCancelListener(null)
        cancellationSignal = null
    }

    private fun getChannel(): MethodChannel? {
        val config = config
        return if (config == null) null else config.methodChannel()
    }

    fun handleError(result: MethodChannel.Result?, e: Exception?) {
        sendError(result, e)
    }

    companion object {
        const val DEFAULT_CHANNEL_NAME: String =
            "com.nt4f04und.android_content_provider/CancellationSignal"

        fun create(messenger: BinaryMessenger, id: String): CancellationChannel {
            return CancellationChannel(messenger, id, true)
        }

        private fun handleCall(
            cancellationChannel: CancellationChannel,
            pendingCancel: Ref.BooleanRef,
            wasCancelledFromDart: Ref.BooleanRef,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            try {
                when (call.method) {
                    "init" -> {
                        // Replays a native cancel that arrived early, so Dart learns of it right
                        // after acknowledging init.
                        cancellationChannel.ready = true

                        if (pendingCancel.element) {
                            cancellationChannel.handleCancel(
                                pendingCancel,
                                wasCancelledFromDart
                            )
                        }
                        result.success(null)
                    }

                    "cancel" -> {
                        // Set before cancel() because the listener fires during that call;
                        // handleCancel then sees the flag and does not echo the cancel back to
                        // Dart.
                        wasCancelledFromDart.element = true

                        // Cancel the signal and release the channel
                        cancellationChannel.cancellationSignal?.cancel()
                        cancellationChannel.release()
                        result.success(null)
                    }

                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                cancellationChannel.handleError(result, e)
            }
        }

        private fun postInit(cancellationChannel: CancellationChannel) {
            cancellationChannel.getChannel()?.invokeMethod("init", null)
        }

        private fun onNativeCancel(
            cancellationChannel: CancellationChannel,
            pendingCancel: Ref.BooleanRef,
            wasCancelledFromDart: Ref.BooleanRef
        ) {
            cancellationChannel.handleCancel(pendingCancel, wasCancelledFromDart)
        }

        private fun notifyDartCancel(cancellationChannel: CancellationChannel) {
            try {
                cancellationChannel.getChannel()?.invokeMethod("cancel", null)
            } catch (ignored: Exception) {
                // Ignored; the channel is released below
            } finally {
                // Release runs whether or not invoking Dart threw, so a native cancel always ends
                // with the listener detached.
                cancellationChannel.release()
            }
        }
    }

    override fun <T> asArrayList(arrayList: Any?): ArrayList<T>? {
        // Delegates to the shared helper, passing this instance as the caster.
        return ArgumentCaster.ArgumentHelpers.asArrayList(this, arrayList)
    }

    private fun handleCancel(
        pendingCancel: Ref.BooleanRef,
        wasCancelledFromDart: Ref.BooleanRef
    ) {
        // Example: a native cancel before ready sets pendingCancel; Dart's "init" later sets ready
        // and calls here again, which clears the flag and posts the notification.
        if (!ready) {
            // Cancel signal received before the flutter channel is ready, set [pendingCancel] to true.
            // Then it will be cancelled from [handleCall] once "init" arrives.
            pendingCancel.element = true
            return
        }

        pendingCancel.element = false

        if (wasCancelledFromDart.element) {
            return
        }

        // Native cancel: detach the call handler and notify Dart on the main thread.
        getChannel()?.setMethodCallHandler(null)
        // Removing the handler first means a Dart call arriving before this posted task runs is no
        // longer dispatched here.
        Handler(Looper.getMainLooper()).post { notifyDartCancel(this) }
    }
}
