/*
 * Holds pagination metadata that Gson reads from or writes to JSON, with each field bound to a
 * snake_case key. Every field carries @Expose, which matters only when Gson is built to exclude
 * fields without that annotation. No code ties the fields together, so agreement between
 * page_number and is_last_page, for example, depends on the incoming data. Keys missing from the
 * JSON leave the Java defaults of 0 or false.
 */
package com.prinevo.adkx.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Pager {
    @Expose
    @SerializedName("first_item_on_page")
    private int firstItemOnPage;

    public final int getFirstItemOnPage() {
        return firstItemOnPage;
    }

    public final void setFirstItemOnPage(int firstItemOnPage) {
        this.firstItemOnPage = firstItemOnPage;
    }


    @Expose
    @SerializedName("has_next_page")
    private boolean hasNextPage;

    public final boolean getHasNextPage() {
        return hasNextPage;
    }

    public final void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    @Expose
    @SerializedName("has_previous_page")
    private boolean hasPreviousPage;

    public final boolean getHasPreviousPage() {
        return hasPreviousPage;
    }

    public final void setHasPreviousPage(boolean hasPreviousPage) {
        this.hasPreviousPage = hasPreviousPage;
    }

    @Expose
    @SerializedName("last_item_on_page")
    private int lastItemOnPage;

    public final int getLastItemOnPage() {
        return lastItemOnPage;
    }

    public final void setLastItemOnPage(int lastItemOnPage) {
        this.lastItemOnPage = lastItemOnPage;
    }


    /**
     * The getter keeps the name isLastPage, while the setter drops the "is" prefix and becomes
     * setLastPage.
     */
    @Expose
    @SerializedName("is_last_page")
    private boolean isLastPage;

    public final boolean isLastPage() {
        return isLastPage;
    }

    public final void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    @Expose
    @SerializedName("page_count")
    private int pageCount;

    public final int getPageCount() {
        return pageCount;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }


    @Expose
    @SerializedName("page_number")
    private int pageNumber;

    public final int getPageNumber() {
        return pageNumber;
    }

    public final void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }


    @Expose
    @SerializedName("page_size")
    private int pageSize;

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    @Expose
    @SerializedName("total_item_count")
    private int totalItemCount;

    public final int getTotalItemCount() {
        return totalItemCount;
    }

    public final void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }


    /**
     * Follows the same naming as isLastPage: the getter is isFirstPage and the setter is
     * setFirstPage.
     */
    @Expose
    @SerializedName("is_first_page")
    private boolean isFirstPage;

    public final boolean isFirstPage() {
        return isFirstPage;
    }

    public final void setFirstPage(boolean firstPage) {
        isFirstPage = firstPage;
    }
}
