/*
 * A Response extended with a response id and a separate, untyped response payload, both of which
 * can be changed after construction.
 */
package com.prinevo.jssdk;

public class H5Response<T> extends Response<T> {

    private String responseId;
    private Object responseData;

    public H5Response(Response<T> response, String responseId) {
        // Copies the data, error code and message from the given response; responseData starts as
        // null until setResponseData is called.
        super(response.getData(), response.getErrCode(), response.getErrmsg());
        this.responseId = responseId;
    }

    public H5Response(T data, int errCode, String errmsg, String responseId) {
        super(data, errCode, errmsg);
        this.responseId = responseId;
    }

    public Object getResponseData() {
        return responseData;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }
}
