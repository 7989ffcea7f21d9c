/*
 * Paging metadata that Gson reads from snake_case keys and that Android can pass between
 * components through a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with each boolean as one byte, so adding or moving a field means
 * changing both together. FIRST_PAGE is 1, so page numbers are one-based, which
 * HttpResult.getPager relies on when it builds a Pager.
 */
package com.prinevo.adk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pager implements Parcelable {
    /**
     * The first item in page
     */
    @Expose
    @SerializedName("first_item_on_page")
    private int firstItemOnPage;

    /**
     * It has next page
     */
    @Expose
    @SerializedName("has_next_page")
    private boolean hasNextPage;

    /**
     * It has previous page
     */
    @Expose
    @SerializedName("has_previous_page")
    private boolean hasPreviousPage;

    /**
     * It is the first page
     */
    @Expose
    @SerializedName("is_first_page")
    private boolean isFirstPage;

    /**
     * It is the last page
     */
    @Expose
    @SerializedName("is_last_page")
    private boolean isLastPage;

    /**
     * The last item in page
     */
    @Expose
    @SerializedName("last_item_on_page")
    private int lastItemOnPage;

    /**
     * Page count
     */
    @Expose
    @SerializedName("page_count")
    private int pageCount;

    /**
     * Current page number
     */
    @Expose
    @SerializedName("page_number")
    private int pageNumber;

    /**
     * Page size
     */
    @Expose
    @SerializedName("page_size")
    private int pageSize;

    /**
     * Total item count
     */
    @Expose
    @SerializedName("total_item_count")
    private int totalItemCount;

    /**
     * Used by Gson and by HttpResult.getPager; every field starts at 0 or false until set.
     */
    public Pager() {
    }

    /**
     * Reads must match writeToParcel field for field; any mismatch silently puts values into the
     * wrong fields.
     */
    protected Pager(Parcel in) {
        firstItemOnPage = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        hasNextPage = in.readByte() != 0;
        hasPreviousPage = in.readByte() != 0;
        isFirstPage = in.readByte() != 0;
        isLastPage = in.readByte() != 0;
        lastItemOnPage = in.readInt();
        pageCount = in.readInt();
        pageNumber = in.readInt();
        pageSize = in.readInt();
        totalItemCount = in.readInt();
    }

    /**
     * Android finds CREATOR by this exact name to rebuild a Pager from a Parcel; newArray supplies
     * typed arrays when a Parcel holds several pagers.
     */
    public static final Creator<Pager> CREATOR = new Creator<Pager>() {
        @Override
        public Pager createFromParcel(Parcel in) {
            return new Pager(in);
        }

        @Override
        public Pager[] newArray(int size) {
            return new Pager[size];
        }
    };

    /**
     * The getters and setters below copy single values with no checks, so a Pager can hold
     * contradictory flags, for example isFirstPage and hasPreviousPage both true.
     */
    public int getFirstItemOnPage() {
        return firstItemOnPage;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public boolean getHasPreviousPage() {
        return hasPreviousPage;
    }

    public boolean getIsFirstPage() {
        return isFirstPage;
    }

    public boolean getIsLastPage() {
        return isLastPage;
    }

    public int getLastItemOnPage() {
        return lastItemOnPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setFirstItemOnPage(int firstItemOnPage) {
        this.firstItemOnPage = firstItemOnPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setHasPreviousPage(boolean hasPreviousPage) {
        this.hasPreviousPage = hasPreviousPage;
    }

    public void setIsFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public void setLastItemOnPage(int lastItemOnPage) {
        this.lastItemOnPage = lastItemOnPage;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout the Parcel constructor reads back.
        dest.writeInt(firstItemOnPage);
        dest.writeByte((byte) (hasNextPage ? 1 : 0));
        dest.writeByte((byte) (hasPreviousPage ? 1 : 0));
        dest.writeByte((byte) (isFirstPage ? 1 : 0));
        dest.writeByte((byte) (isLastPage ? 1 : 0));
        dest.writeInt(lastItemOnPage);
        dest.writeInt(pageCount);
        dest.writeInt(pageNumber);
        dest.writeInt(pageSize);
        dest.writeInt(totalItemCount);
    }

    /**
     * Pages count from 1: HttpResult.getPager compares pageNumber with this value to set
     * isFirstPage, so page 1 is first and page 0 is not.
     */
    public static final int FIRST_PAGE = 1;
}
