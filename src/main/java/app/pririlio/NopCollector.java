package app.pririlio;

import app.continuation.Continuation;
import app.flow.FlowCollector;
import app.runtime.Unit;

public final class NopCollector implements FlowCollector<Object> {
    public static final NopCollector INSTANCE = new NopCollector();

    private NopCollector() {
    }

    @Override
    public Object emit(Object value, Continuation<? super Unit> completion) {
        return Unit.INSTANCE;
    }
}
