/*
 * Pairs a Throwable with a retry count held as a boxed Integer, so the count may be null, and both
 * values can be replaced after construction.
 */
package com.prinevo.adk.bean;

public class HttpRetryExceptionWrapper {
    private Throwable mThrowable;
    private Integer   mRetryCount;

    public HttpRetryExceptionWrapper(Throwable throwable, Integer retryCount) {
        mThrowable = throwable;
        mRetryCount = retryCount;
    }

    public Integer getRetryCount() {
        return mRetryCount;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    public void setRetryCount(Integer retryCount) {
        mRetryCount = retryCount;
    }

    public void setThrowable(Throwable throwable) {
        mThrowable = throwable;
    }
}
