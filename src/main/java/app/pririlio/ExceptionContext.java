/*
 * Coroutine context that carries a Throwable alongside another context and forwards every lookup
 * and fold to that context.
 */
package app.pririlio;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionContext implements CoroutineContext {
    public final Throwable exception;
    private final CoroutineContext context;

    public ExceptionContext(Throwable exception, CoroutineContext context) {
        super();
        this.exception = exception;
        this.context = context;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.context.fold(initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return this.context.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        // The returned context comes from the wrapped one, so the exception does not carry over
        // into the results of minusKey or plus.
        return this.context.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.context.plus(context);
    }
}
