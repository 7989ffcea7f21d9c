/*
 * Singleton continuation with an empty coroutine context that ignores whatever result it is
 * resumed with, so completing against it has no effect.
 */
package app.pririlio;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation<Object> {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private static final CoroutineContext EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;

    private EmptyContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyContinuation.EMPTY_CONTEXT;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
