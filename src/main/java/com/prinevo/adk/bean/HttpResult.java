/*
 * Response wrapper that adds an item count, a typed data payload and an optional server Pager to
 * HttpResponse. When the server sends no pager, getPager(pageNumber, pageSize) derives one from
 * count.
 */
package com.prinevo.adk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HttpResult<T> extends HttpResponse {
    @Expose
    private int count;

    @Expose
    @SerializedName("data")
    private T mData;

    @Expose
    @SerializedName("pager")
    private Pager mPager;

    public int getCount() {
        return count;
    }

    public T getData() {
        return mData;
    }

    public Pager getPager() {
        return mPager;
    }

    /**
     * 获取服务端未传的分页对象
     */
    public Pager getPager(int pageNumber, int pageSize) {
        // Rounds up, so count 25 with pageSize 10 gives 2 + 1 = 3 pages; a pageSize of 0 throws
        // ArithmeticException.
        int totalPage = count / pageSize + (count % pageSize > 0 ? 1 : 0);
        Pager pager = new Pager();
        // With 3 pages, page 3 gives hasNextPage false and isLastPage true; the other Pager fields
        // keep their defaults.
        pager.setHasNextPage(totalPage > pageNumber);
        pager.setPageNumber(pageNumber);
        pager.setIsLastPage(totalPage <= pageNumber);
        pager.setIsFirstPage(pageNumber == Pager.FIRST_PAGE);
        return pager;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(T t) {
        this.mData = t;
    }

    public void setPager(Pager pager) {
        this.mPager = pager;
    }
}
