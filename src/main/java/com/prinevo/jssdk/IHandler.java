package com.prinevo.jssdk;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface IHandler {

    /**
     * The trailing continuation lets Kotlin callers use this as a suspend function.
     */
    Object handleEvent(JssdkService service, IRequest request, ResponseCallback responseCb, Continuation<? super Unit> continuation);

}
