/*
 * Abstract test on a value, plus the probe continuations for that value.
 */
package app.pririlio;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public abstract class ProbeSelector<F> {
    public abstract Continuation<Unit>[] getProbes(F value);

    public abstract boolean matches(F value);
}
