/*
 * Holds two string keys, processActive and foregroundActive, as static constants behind a private
 * constructor and a single INSTANCE.
 */
package com.prinevo.infra.apm.internal.catcher.sampling;

public final class SamplingKVKey {
    public static final SamplingKVKey INSTANCE = new SamplingKVKey();

    private SamplingKVKey() {
        super();
    }

    public static final String PROCESS_ACTIVE = "processActive";
    public static final String FOREGROUND_ACTIVE = "foregroundActive";


}
