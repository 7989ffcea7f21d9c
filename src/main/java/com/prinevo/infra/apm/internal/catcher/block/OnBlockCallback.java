/*
 * Callback through which BlockMonitorManager hands each reported stall's ApmV2BlockInfo to a
 * listener.
 */
package com.prinevo.infra.apm.internal.catcher.block;

import com.prinevo.infra.apm.internal.data.model.ApmV2BlockInfo;

public interface OnBlockCallback {
    void onBlock(ApmV2BlockInfo info);
}
