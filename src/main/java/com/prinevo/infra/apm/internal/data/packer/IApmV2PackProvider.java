/*
 * Contract for building one ApmRequestPack whose context type is T.
 */
package com.prinevo.infra.apm.internal.data.packer;

import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext;

import request.ApmRequestPack;

public interface IApmV2PackProvider<T extends ApmV2BaseContext> {
    ApmRequestPack<T> pack();
}
