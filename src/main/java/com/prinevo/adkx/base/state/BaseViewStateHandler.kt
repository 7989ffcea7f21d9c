/*
 * Gives IViewStateHandler implementations an empty onStateViewRemoved, so subclasses override only
 * what they need.
 */
package com.prinevo.adkx.base.state

import android.view.View

abstract class BaseViewStateHandler : IViewStateHandler{


    /**
     * 状态对应的View被移除后回调
     * @param view 被移除的View
     */
    override fun onStateViewRemoved(view: View) {

    }
}
