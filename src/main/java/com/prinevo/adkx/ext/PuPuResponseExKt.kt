/*
 * Builds a Pager from a response's total count with 1-based pages. For example, a count of 25 with
 * pageSize 10 gives 3 pages: page 2 has a next page and page 3 is the last.
 */
package com.prinevo.adkx.ext

import com.prinevo.adkx.http.Pager
import com.prinevo.adkx.model.PuPuResponse

fun PuPuResponse<*>.getPager(pageNumber: Int, pageSize: Int): Pager {
    val totalPage = this.count / pageSize + if (this.count % pageSize > 0) 1 else 0
    val pager = Pager()
    pager.hasNextPage = totalPage > pageNumber
    pager.pageNumber = pageNumber
    pager.isLastPage = totalPage <= pageNumber
    pager.isFirstPage = pageNumber == 1
    pager.totalItemCount = this.count
    return pager
}
