package com.prinevo.infra.apm.apis;

import java.util.Map;

import y8.b0_2;
import y8.d0_2;
import y8.w_2;

public interface ExtInfoGather {

    /**
     * Builds extra fields from the chain, response and body. Values are left open as Object.
     */
    Map<String, Object> gatherExtInfo(w_2.a_2 chain, b0_2 response, d0_2 responseBody);

}
