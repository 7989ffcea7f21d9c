/*
 * Gives a multi-type list adapter each entity's view type: the attached ItemType's number, or
 * UNSET (-1) when none is attached.
 */
package com.prinevo.adkx.base

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.prinevo.adkx.http.gson.Exclude

abstract class BaseMultiItemEntity : MultiItemEntity {
    companion object {
        const val UNSET = -1
    }

    @Exclude
    var multiTypeObj: Any? = null

    @Exclude
    var type: ItemType? = null

    override val itemType: Int
        get() = type?.type ?: UNSET

    interface ItemType {
        val type: Int
    }
}
