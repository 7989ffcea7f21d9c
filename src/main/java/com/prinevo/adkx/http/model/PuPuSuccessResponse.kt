/*
 * Presents a parsed envelope as a read-only success. Each payload property reads through to the
 * delegate, and writes are discarded.
 */
package com.prinevo.adkx.http.model

import com.prinevo.adk.bean.Pager

data class PuPuSuccessResponse<T>(
    val delegate: PuPuResponse2<T>?
) : PuPuResponse2<T>() {

    override var t: T?
        get() = delegate?.t
        set(value) {}

    override var data: T?
        get() = delegate?.data
        set(value) {}

    override var list: T?
        get() = delegate?.list
        set(value) {}

    override var pager: Pager?
        get() = delegate?.pager
        set(value) {}

    override var searchAfter: String?
        get() = delegate?.searchAfter
        set(value) {}

    /**
     * A null delegate, as combineResponse builds, reads as null fields and count 0.
     */
    override var count: Int
        get() = delegate?.count ?: 0
        set(value) {}

    /**
     * Set only by combineResponse, to hold the individual results.
     */
    var responseList: List<PuPuResponse2<T>>? = null

    val body: T?
        get() {
            // data wins over t when both are present; list and pager are never considered.
            return when {
                data != null -> data
                t != null -> t
                else -> null
            }
        }
}
