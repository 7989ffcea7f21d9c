/*
 * Mutable result holder: typed data, an integer error code and an error message. All three are set
 * in the constructor and can be replaced through setters.
 */
package com.prinevo.jssdk;

public class Response<T> {

    private T data;
    /**
     * Read and written through getErrCode and setErrCode, whose capitalisation differs from the
     * field name.
     */
    private int errcode;
    private String errmsg;

    public Response(T data, int errcode, String errmsg) {
        this.data = data;
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    public T getData() {
        return data;
    }

    public int getErrCode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrCode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @Override
    public String toString() {
        // Wraps the message in single quotes, while data is printed through its own toString.
        return "Response{" +
                "data=" + data +
                ", errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
