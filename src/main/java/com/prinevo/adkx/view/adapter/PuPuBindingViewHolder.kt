/*
 * Exposes the binding stored as a tag on the item view; the unchecked cast requires rows inflated
 * from data-binding layouts.
 */
package com.prinevo.adkx.view.adapter

import android.view.View

import androidx.databinding.ViewDataBinding

import com.chad.library.adapter.base.BaseViewHolder
import com.prinevo.adkx.R

/**
 *
 *@ClassName:     PuPuBindingViewHolder
 *@Description:   pupuadapter 的viewholder
 */
class PuPuBindingViewHolder constructor(view: View): BaseViewHolder(view){
    val binding: ViewDataBinding get() = itemView.getTag(R.id.BaseQuickAdapter_databinding_support) as ViewDataBinding
}
