package app.pririlio;

import app.continuation.Continuation;
import app.runtime.Unit;

public final class EmptyArrays {
    /**
     * Zero-length, so one shared instance can be handed out everywhere.
     */
    public static final Continuation<Unit>[] empty = new Continuation[0];
}
