/*
 * Base fragment that builds its UI through a view delegate created by reflection in onCreate and
 * inflated in onCreateView. onViewCreated runs the setup sequence: it hides the base toolbar,
 * binds and initialises widgets and hooks the retry button. It then calls initViewData,
 * subscribeEvent, fetchData, bindEventListener and ppViewCreated. A lazy-loading path calls
 * lazyFetchData once the fragment is both visible and past onActivityCreated, tracked by three
 * shared flags. Lifecycle callbacks forward to pp hooks unless the app is flagged as force-killed.
 */
package com.prinevo.adk.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.prinevo.adk.delegate.IViewDelegate;
import com.prinevo.adk.util.AppStatusManager;
import com.prinevo.adk.util.ToastUtil;
import com.prinevo.adk.view.LoadingLayout;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class FragmentPresenter<T extends IViewDelegate> extends RxFragment {
  /**
   * The view callbacks use this without a null check, so onCreate must have created it before
   * onCreateView runs.
   */
  public T viewDelegate;
  /**
   * Set after lazyFetchData runs, so later visibility changes do not reload unless the reload is
   * forced.
   */
  protected boolean isDataInitiated;
  protected boolean isViewInitiated;
  protected boolean isVisibleToUser;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A new delegate is created on every onCreate; failures in instantiation or in the ppCreate
    // hooks are rethrown as a RuntimeException.
    try {
      viewDelegate = getDelegateClass().newInstance();
      if (!AppStatusManager.getInstance().isAppForceKilled()) {
        ppCreate();
        ppCreate(savedInstanceState);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    viewDelegate.create(inflater, container, savedInstanceState);
    return viewDelegate.getRootView();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Returning false from isRestoreInstanceState skips the whole setup below.
    if (isRestoreInstanceState()) {
      // Fragments always hide the base toolbar, whereas the activity may fall back to it.
      viewDelegate.hideBaseToolbar();
      viewDelegate.bindFragment(this);
      viewDelegate.initWidget();
      LoadingLayout loadingLayout = viewDelegate.getLoadingLayout();
      if (loadingLayout != null) {
        loadingLayout.setRetryListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onErrorRetry();
          }
        });
      }
      initViewData();
      subscribeEvent();
      fetchData(); // 请求数据
      bindEventListener();
      ppViewCreated(savedInstanceState);
    }
  }

  protected boolean isRestoreInstanceState() {
    return true;
  }

  @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Recreates the delegate only if it is missing; failures are printed and leave it null.
    if (viewDelegate == null) {
      try {
        viewDelegate = getDelegateClass().newInstance();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Marks the view as ready and retries the lazy load, which covers visibility being set before
    // the view existed.
    isViewInitiated = true;
    prepareFetchData();
  }

  @CallSuper
  protected void bindEventListener() {
    // Navigation finishes the host activity, and toolbar menu items are routed to
    // onOptionsItemSelected as they would be from an action bar; overrides must call super.
    Toolbar toolbar = viewDelegate.getToolbar();
    if (toolbar != null) {
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().finish();
        }
      });
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          return onOptionsItemSelected(item);
        }
      });
    }
  }

  protected void fetchData() {
  }
  protected void subscribeEvent() {}

  /**
   * The toolbar menu is inflated only when the delegate has a nonzero menu id and a toolbar.
   */
  protected void initViewData() {
    if (viewDelegate != null) {
      ButterKnife.a(this, viewDelegate.getRootView());
    }
    // Inflate toolbar menu
    if (viewDelegate.getOptionsMenuId() != 0 && viewDelegate.getToolbar() != null) {
      viewDelegate.getToolbar().inflateMenu(viewDelegate.getOptionsMenuId());
    }
  }

  public void showToast(String message) {
    ToastUtil.show(message);
  }

  /** 通过类反射生成实现IViewDelegate接口的实例 */
  protected abstract Class<T> getDelegateClass();

  protected void onErrorRetry() {}

  //  以下为数据懒加载逻辑
  public void lazyFetchData() {}

  /**
   * called only once when fragment is first visible, to avoid data loading each time when fragment
   * switching
   */
  public boolean prepareFetchData() {
    return prepareFetchData(false);
  }

  /**
   * Example: setUserVisibleHint(true) before onActivityCreated returns false, because
   * isViewInitiated is false. onActivityCreated then performs the load. A later
   * setUserVisibleHint(true) returns false because isDataInitiated is true, unless forceUpdate is
   * passed.
   */
  public boolean prepareFetchData(boolean forceUpdate) {
    if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
      lazyFetchData();
      isDataInitiated = true;
      return true;
    }
    return false;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The new visibility is stored before the check, so becoming visible after the view is ready
    // triggers the first load.
    this.isVisibleToUser = isVisibleToUser;
    prepareFetchData();
  }
  public void ppCreate() {}

  public void ppViewCreated(Bundle savedInstanceState) {}

  public void ppCreate(Bundle savedInstanceState) {}

  public void ppResume() {}
  public void ppDestroy() {}
  public void ppStop() {}

  @Override
  public void onResume() {
    super.onResume();
    if (!AppStatusManager.getInstance().isAppForceKilled()) {
      ppResume();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (!AppStatusManager.getInstance().isAppForceKilled()) {
      ppStop();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // ppDestroy runs before the delegate is released; any exception here is printed and then
    // ignored.
    try {
      if (!AppStatusManager.getInstance().isAppForceKilled()) {
        ppDestroy();
      }
      viewDelegate.destroy();
      viewDelegate = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
