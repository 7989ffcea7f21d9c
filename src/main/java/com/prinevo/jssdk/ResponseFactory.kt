/*
 * Builds Response objects from a numeric result code, an optional message and optional data.
 * Success uses code 0 with no message. Each named failure helper fixes data to null and pairs its
 * own negative code with a preset or caller-supplied message. createResponse takes any code and
 * message.
 */
package com.prinevo.jssdk

object ResponseFactory {

    private const val ERROR_CODE_SUCCESS = 0 //成功

    private const val ERROR_CODE_ILLEGAL_URL = -1000 //url不符合规则

    private const val ERROR_CODE_ILLEGAL_PARAMETER = -1001 //参数类型错误，无法解析

    private const val ERROR_CODE_INCORRECT_CALLING = -1002 //调用失败

    private const val ERROR_CODE_FORBIDDEN = -401 //无权限

    private const val ERROR_CODE_NOT_FOUND_HANDLER = -404 //找不到对应的target模块

    private const val ERROR_CODE_UNKNOWN_ERROR = -9999 //未知错误

    private const val ERROR_CODE_NATIVE_INNER_ERROR = -2000 //Native内部错误

    private const val ERROR_DESC_NOT_FOUND_TARGET_HANDLER = "找不到可以处理此请求的处理器"

    private const val ERROR_DESC_FORBIDDEN = "Forbidden"

    private const val ERROR_DESC_INCORRECT_CALLING = "调用时机错误、异常重复调用！"

    /**
     * Arguments come in code, message, data order, while the Response constructor takes data
     * first, so callers need not track that order.
     */
    fun <T> createResponse(code: Int, message: String?, data: T? = null): Response<T> {
        return Response(data, code, message)
    }

    fun <T> createSuccessResponse(data: T? = null): Response<T> {
        return Response(data, ERROR_CODE_SUCCESS, null)
    }

    fun createForbiddenResponse(): Response<*> {
        return Response<Any>(null, ERROR_CODE_FORBIDDEN, ERROR_DESC_FORBIDDEN)
    }

    fun createHandlerNotFoundResponse(): Response<*> {
        return Response<Any>(null, ERROR_CODE_NOT_FOUND_HANDLER, ERROR_DESC_NOT_FOUND_TARGET_HANDLER)
    }

    fun createIllegalParameterResponse(message: String): Response<*> {
        return Response<Any>(null, ERROR_CODE_ILLEGAL_PARAMETER, message)
    }

    /**
     * The default text applies only when the argument is omitted; passing null explicitly gives a
     * null message.
     */
    fun createIllegalUrlResponse(message: String? = "请求路径Url不合法"): Response<*> {
        return Response<Any>(null, ERROR_CODE_ILLEGAL_URL, message)
    }

    fun createIncorrectCallingResponse(message: String?): Response<*> {
        // Only null falls back to the generic wrong-call text; any non-null string, including an
        // empty one, is kept.
        val final = message ?: ERROR_DESC_INCORRECT_CALLING
        return Response<Any>(null, ERROR_CODE_INCORRECT_CALLING, final)
    }

    /**
     * As with the other helpers, an explicit null argument bypasses the default and leaves the
     * message null.
     */
    fun createInnerErrorResponse(message: String? = "Native内部处理出错"): Response<*> {
        return Response<Any>(null, ERROR_CODE_NATIVE_INNER_ERROR, message)
    }

    fun createUnKnowErrorResponse(message: String? = "未知异常"): Response<*> {
        return Response<Any>(null, ERROR_CODE_UNKNOWN_ERROR, message)
    }
}
