/*
 * Holds the state of one connection start attempt: its service-or-thread mode, sequence number,
 * start result code, lifecycle status, and whether a stop or max-failure was signalled.
 */
package com.prinevo.websocket.service

class CompatConnServiceContext {
    companion object {
        const val STATUS_UN_START = 0
        const val STATUS_START_SUCCESS = 1
        const val STATUS_START_FAILED = -1
        const val STATUS_START_ING = 2
    }

    var isStartedByService = false

    @Volatile
    var serviceNumber = 0

    @Volatile
    var serviceStatus = PuPuPersistentConnServiceStatusType.NONE

    @Volatile
    var stopInvoked = false

    @Volatile
    var failToMax = false

    /**
     * 启动结果:
     * 0:未启动;
     * 1:已启动;
     * -1:启动失败;
     * 2:启动中;
     */
    @Volatile
    var resultOfStart = STATUS_UN_START
}
