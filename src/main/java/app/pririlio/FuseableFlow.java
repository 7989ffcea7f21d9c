/*
 * Flow that can be merged with a new coroutine context, buffer capacity and overflow policy
 * through fuse.
 */
package app.pririlio;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.Flow;

public interface FuseableFlow<T> extends Flow<T> {
    final class DefaultImpls {
        // Replaces each argument whose bit is set in mask with its default value.
        public static Flow fuse$default(FuseableFlow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask, Object superCall) {
            // Only direct calls are handled; any non-null superCall makes this throw before a
            // default is filled in.
            if(superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            // Example: mask 6 keeps the given context but sets capacity to -3 and onBufferOverflow
            // to SUSPEND; mask 0 passes all three through.
            if((mask & 1) != 0) {
                context = EmptyCoroutineContext.INSTANCE;
            }
            if((mask & 2) != 0) {
                capacity = -3;
            }
            if((mask & 4) != 0) {
                onBufferOverflow = BufferOverflow.SUSPEND;
            }
            return flow.fuse(context, capacity, onBufferOverflow);
        }
    }

    Flow<T> fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);
}
