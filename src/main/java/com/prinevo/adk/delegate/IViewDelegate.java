/*
 * Declares what a screen's view delegate offers its host: binding to an activity or fragment, a
 * create, initWidget and destroy lifecycle, the root view, toolbars and loading layout, the
 * layout, menu and theme ids the host reads, and hiding the soft keyboard on touch.
 */
package com.prinevo.adk.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prinevo.adk.view.LoadingLayout;

public interface IViewDelegate {


    void bindActivity(Activity activity);
    void bindFragment(Fragment fragment);

    void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
    void destroy();

    Toolbar getBaseToolbar();

    View getRootView();

    LoadingLayout getLoadingLayout();

    int getOptionsMenuId();

    @LayoutRes
    int getRootLayoutId();

    int getThemeID();

    Toolbar getToolbar();

    void hideBaseToolbar();

    void hideSoftInput(MotionEvent event);

    void initWidget();

    void showBaseToolbar();
}
