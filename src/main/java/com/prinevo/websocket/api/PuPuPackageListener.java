/*
 * Callback contract that hands on a received data package with its destination string.
 */
package com.prinevo.websocket.api;

import com.prinevo.websocket.api.pkg.basic.AbstractPuPuDataPackage;

public interface PuPuPackageListener {
    void onReceivePuPuPackage(AbstractPuPuDataPackage pkg, String dstPackageString);
}
