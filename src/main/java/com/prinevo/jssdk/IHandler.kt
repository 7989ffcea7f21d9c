package com.prinevo.jssdk

interface IHandler {

    /**
     * Handles one request from JS and answers it through responseCb.
     */
    suspend fun handleEvent(service: JssdkService, request: IRequest, responseCb: ResponseCallback?)

}
