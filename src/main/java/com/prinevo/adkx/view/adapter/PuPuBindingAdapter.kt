/*
 * Makes list rows inflate through data binding: each row's root view stores its binding under a
 * tag id that view holders read back.
 */
package com.prinevo.adkx.view.adapter

import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinevo.adkx.R

/**
 *
 *@ClassName:     PuPuBindingAdapter
 *@Description:   databinding列表适配器
 */
open abstract class PuPuBindingAdapter<T,K : BaseViewHolder?> constructor(@LayoutRes layoutResId: Int,data: List<T>?= null): BaseQuickAdapter<T,K>(layoutResId,data){
    override fun getItemView(@LayoutRes layoutResId: Int, parent: ViewGroup?): View {
        val binding =  DataBindingUtil.inflate<ViewDataBinding>(mLayoutInflater,layoutResId,parent,false)
       // A layout without data-binding markup yields a null binding, so the adapter's plain
       // inflation is used and no tag is set.
       return binding?.root?.apply {
            setTag(R.id.BaseQuickAdapter_databinding_support,binding)
        }?:return super.getItemView(layoutResId,parent)
    }

}
