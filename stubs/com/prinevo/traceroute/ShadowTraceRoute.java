// Stand-in for the native library traceroute (libtraceroute.so, loaded by TraceRoute), which does not
// load on the JVM: a Robolectric shadow of TraceRoute's native execute, registered for every run in
// src/test/resources/robolectric.properties. The JVM can't send probes with a chosen TTL, so the one
// hop it reports is the host itself: the resolved address, with the time of each probe (an
// InetAddress.isReachable check) or "*" when it got no answer in time. An unknown host fails, as
// traceroute does.
package com.prinevo.traceroute;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(TraceRoute.class)
public class ShadowTraceRoute {
    @RealObject
    private TraceRoute traceRoute;

    @Implementation
    protected int execute(String[] argv) {
        int maxHops = 30, probes = 3, waitSeconds = 5;
        for (int i = 1; i < argv.length - 2; i++) {
            if (argv[i].equals("-m")) maxHops = Integer.parseInt(argv[++i]);
            else if (argv[i].equals("-q")) probes = Integer.parseInt(argv[++i]);
            else if (argv[i].equals("-w")) waitSeconds = Integer.parseInt(argv[++i]);
        }
        String host = argv[argv.length - 1];
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (IOException e) {
            return 2;
        }
        traceRoute.appendResult("traceroute to " + host + " (" + address.getHostAddress() + "), " + maxHops
                + " hops max, 60 byte packets\n");
        StringBuilder hop = new StringBuilder(" 1  " + address.getHostAddress());
        for (int i = 0; i < probes; i++) {
            long start = System.nanoTime();
            boolean answered;
            try {
                answered = address.isReachable(waitSeconds * 1000);
            } catch (IOException e) {
                answered = false;
            }
            hop.append(answered ? String.format(Locale.US, "  %.3f ms", (System.nanoTime() - start) / 1e6) : "  *");
        }
        traceRoute.appendResult(hop.append('\n').toString());
        return 0;
    }
}
