package com.prinevo.websocket.api.pkg.basic;

/**
 * Base of the typed data packages that handlers receive, with the text they were parsed from.
 */
public class PuPuDataPackage extends AbstractPuPuDataPackage {
    public transient String sourceJsonStr;
}
