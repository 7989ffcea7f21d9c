/*
 * Shared zero-length Continuation array, so callers need not allocate one.
 */
package app.pririlio;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public final class EmptyArrays {
    public static final Continuation<Unit>[] empty = new Continuation[0];
}
