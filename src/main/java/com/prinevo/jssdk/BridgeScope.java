package com.prinevo.jssdk;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import java.io.Closeable;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class BridgeScope implements CoroutineScope, Closeable {

    /**
     * This scope owns the job. close() acts on it, and so on coroutines started in this scope.
     */
    private final CompletableJob job = SupervisorKt.SupervisorJob(null);

    @Override
    public void close() {
        job.cancel((java.util.concurrent.CancellationException) null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Builds a fresh context from the main dispatcher plus this scope's job on every read.
        return Dispatchers.getMain().plus(job);
    }
}
