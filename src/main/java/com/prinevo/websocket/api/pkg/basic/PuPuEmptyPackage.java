package com.prinevo.websocket.api.pkg.basic;

/**
 * A data package read for its arrival only.
 */
public class PuPuEmptyPackage extends PuPuDataPackage {
}
