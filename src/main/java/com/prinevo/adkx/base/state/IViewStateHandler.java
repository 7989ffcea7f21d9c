/*
 * Contract for a handler that builds a state's view into a root container and is told when that
 * view is removed.
 */
package com.prinevo.adkx.base.state;

import android.view.View;

import com.prinevo.adkx.base.RootContainer;

public interface IViewStateHandler {

    //渲染的时候将状态View添加到容器中
    View addStateView(RootContainer rootContainer, View tabRootView);
    //状态View从容器中移除时回调
    void onStateViewRemoved(View tabRootView);
}
