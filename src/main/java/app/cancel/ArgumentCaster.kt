/*
 * Converts loosely typed method-channel arguments into Android types (lists, maps, Long, Uri,
 * Bundle) and reports failures back through a MethodChannel.Result. The helpers take an
 * ArgumentCaster so that toUriList can reuse the interface's own asArrayList.
 */
package app.cancel

import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import io.flutter.plugin.common.MethodChannel

interface ArgumentCaster {
    object ArgumentHelpers {
        fun <T> asArrayList(caster: ArgumentCaster, o: Any?): ArrayList<T>? {
            // Only the outer list type is checked, and element types are not checked until
            // elements are read.
            @Suppress("UNCHECKED_CAST")
            return o as ArrayList<T>?
        }

        fun asMap(caster: ArgumentCaster, o: Any?): Map<String, Any?>? {
            @Suppress("UNCHECKED_CAST")
            return o as Map<String, Any?>?
        }

        fun asLong(caster: ArgumentCaster, o: Any?): Long? {
            // Int values are widened, so 5 becomes 5L; any other non-null type throws
            // ClassCastException.
            return when (o) {
                null -> null
                is Long -> o
                else -> (o as Int).toLong()
            }
        }

        fun toUri(caster: ArgumentCaster, o: Any?): Uri {
            return Uri.parse(o as String)
        }

        fun toUriList(caster: ArgumentCaster, o: Any?): List<Uri>? {
            return caster.asArrayList<String>(o)?.map { Uri.parse(it) }
        }

        fun toBundle(caster: ArgumentCaster, map: Map<String, Any?>?): Bundle? {
            if (map == null) {
                return null
            }
            // Each map entry becomes a key/value Pair for bundleOf, which throws for value types a
            // Bundle cannot hold.
            return bundleOf(*map.toList().toTypedArray())
        }

        fun sendError(caster: ArgumentCaster, result: MethodChannel.Result, e: Exception) {
            // The error code and message are fixed; only the stack trace in the details varies.
            result.error("ERROR", "Method call failed", e.stackTraceToString())
        }

        fun requireApiLevel(caster: ArgumentCaster, level: Int) {
            // Throws every time it is called; level only fills in the message.
            throw IllegalStateException(
                buildString {
                    append("Available only from Android API level ")
                    append(level)
                }
            )
        }
    }

    fun <T> asArrayList(o: Any?): ArrayList<T>?
}
