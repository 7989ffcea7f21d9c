/*
 * Extensions on BaseQuickAdapter for closing a load-more round from paging info, swapping in data,
 * and removing one row with animation.
 */
package com.prinevo.adkx.ext

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinevo.adkx.http.Pager

fun <T> BaseQuickAdapter<T, BaseViewHolder>.handleLoadMore(pager: Pager?) {
    // A null pager or no next page ends loading for good.
    if (isLoadMoreEnable && pager?.hasNextPage == true) {
        loadMoreComplete()
    } else {
        loadMoreEnd()
    }
}

fun <T> BaseQuickAdapter<T, BaseViewHolder>.refreshData(data: List<T>?) {
    if (data == null) {
        setNewData(data)
    } else {
        replaceData(data)
    }
}

/**
 * remove item
 * @param position Int
 */
fun BaseQuickAdapter<*, BaseViewHolder>.removeItem(position: Int) {
    val data = this.data

    // Positions at or past the end are ignored.
    if (data.size > position) {
        data.removeAt(position)
        notifyItemRemoved(position)//通知操作  删除动画
        notifyItemRangeChanged(position, itemCount)//从删除的位置到最后一个 重新摆放
    }
}
