package com.prinevo.jssdk;

import h8.p1_2;
import h8.t1_2;
import h8.v0_2;
import h8.x_2;

import java.io.Closeable;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class BridgeScope implements CoroutineScope, Closeable {

    /**
     * This scope owns the job. close() acts on it, and so on coroutines started in this scope.
     */
    private final x_2 job = t1_2.b(null, 1, null);

    @Override
    public void close() {
        p1_2.a_2.a(job, null, 1, null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Builds a fresh context from v0_2.b() plus this scope's job on every read.
        return v0_2.b().plus(job);
    }
}
