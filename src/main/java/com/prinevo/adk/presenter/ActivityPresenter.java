/*
 * Base activity that builds its screen through a view delegate of type T, created by reflection
 * from getDelegateClass() when the activity is constructed. onCreate runs a fixed setup sequence:
 * it applies the delegate's theme, attaches its root view, and wires the toolbar and the
 * loading-layout retry button. It then calls initViewData, subscribeEvent, fetchData,
 * bindEventListener and both ppCreate hooks, in that order. Lifecycle callbacks forward to the
 * empty pp hooks unless AppStatusManager reports the app as force-killed, and onDestroy releases
 * the delegate.
 */
package com.prinevo.adk.presenter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.prinevo.adk.delegate.IViewDelegate;
import com.prinevo.adk.event.NetworkChangeEvent;
import com.prinevo.adk.exception.DispatchTouchEventException;
import com.prinevo.adk.util.AppStatusManager;
import com.prinevo.adk.util.BugUtil;
import com.prinevo.adk.util.RxRelayBus;
import com.prinevo.adk.util.ToastUtil;
import com.prinevo.adk.view.LoadingLayout;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import rxandroid.AndroidSchedulers;
import rxfunctions.Consumer;

/**
 * <p>
 *     Activity的基类，BaseActivity, 必须继承此类
 */
public abstract class ActivityPresenter<T extends IViewDelegate> extends RxAppCompatActivity {
  /**
   * Null when getDelegateClass() returns null or after onDestroy; every use here outside
   * initToolbar checks for null first.
   */
  @Nullable
  protected T viewDelegate;
  /**
   * False by default; when true, dispatchTouchEvent asks the delegate to hide the soft input on
   * each ACTION_DOWN.
   */
  private boolean isHideInputOnTouch = false;

  /**
   * The delegate is created at construction, so it already exists when onCreate reads its theme
   * and layout. Instantiation failures become a RuntimeException. A null class from
   * getDelegateClass() causes a NullPointerException that is swallowed, leaving viewDelegate null.
   */
  public ActivityPresenter() {
    try {
      this.viewDelegate = getDelegateClass().newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException("create IViewDelegate error");
    } catch (IllegalAccessException e) {
      throw new RuntimeException("create IViewDelegate error");
    } catch(NullPointerException ignore){}
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The forwarding hook runs only when AppStatusManager does not report a force-kill; the same
    // guard wraps pause, stop and destroy.
    if (!AppStatusManager.getInstance().isAppForceKilled()) {
      ppResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (!AppStatusManager.getInstance().isAppForceKilled()) {
      ppPause();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (!AppStatusManager.getInstance().isAppForceKilled()) {
      ppStop();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate so it applies to the views inflated afterwards;
    // a theme id of 0 or less keeps the activity's existing theme.
    if (viewDelegate != null && viewDelegate.getThemeID() > 0) {
      setTheme(viewDelegate.getThemeID());
    }
    super.onCreate(savedInstanceState);
    // A subclass can return false from isRestoreInstanceState to skip all view and data setup
    // below, leaving the activity without a content view.
    if (isRestoreInstanceState()) {
      if (viewDelegate != null) {
        // The parent is null because the root becomes the content view directly. The delegate is
        // bound to the activity only after the view is set, and initWidget runs before the toolbar
        // is configured.
        viewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(viewDelegate.getRootView());
        viewDelegate.bindActivity(this);
        viewDelegate.initWidget();
        initToolbar();
        // The retry action of the loading layout, when the delegate provides one, calls
        // onErrorRetry.
        LoadingLayout loadingLayout = viewDelegate.getLoadingLayout();
        if (loadingLayout != null) {
          loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onErrorRetry();
            }
          });
        }
      }
      // These steps run even with a null delegate. Views are bound before events are subscribed
      // and data is fetched. Any exception is rethrown wrapped in a RuntimeException, which aborts
      // creation.
      try {
        initViewData();
        subscribeEvent();
        fetchData(); // 请求数据
        bindEventListener();
        ppCreate();
        ppCreate(savedInstanceState);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  protected boolean isRestoreInstanceState() {
    return true;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Recreates the delegate if construction left it null; unlike in the constructor, a null class
    // is not caught here.
    if (viewDelegate == null) {
      try {
        viewDelegate = getDelegateClass().newInstance();      } catch (InstantiationException e) {
        throw new RuntimeException("create IViewDelegate error");
      } catch (IllegalAccessException e) {
        throw new RuntimeException("create IViewDelegate error");
      }
    }
  }
  protected void subscribeEvent() {
    // Network change events are delivered to onNetworkChange on the main thread. Errors go to an
    // empty consumer, so a failing stream stops delivering events without crashing.
    RxRelayBus.toObservable(NetworkChangeEvent.class, this)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<NetworkChangeEvent>() {
        @Override
        public void accept(NetworkChangeEvent networkChangeEvent) {
          onNetworkChange(networkChangeEvent);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {

        }
      });
  }

  protected abstract void onNetworkChange(NetworkChangeEvent event);
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // A menu id of 0 means no menu is inflated.
    if (viewDelegate != null && viewDelegate.getOptionsMenuId() != 0) {
      getMenuInflater().inflate(viewDelegate.getOptionsMenuId(), menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // ppDestroy runs before the delegate is destroyed and nulled, so subclasses can still use the
    // delegate there.
    super.onDestroy();
    if (!AppStatusManager.getInstance().isAppForceKilled()) {
      ppDestroy();
    }
    if (viewDelegate != null) {
      viewDelegate.destroy();
      viewDelegate = null;
    }
  }

  @CallSuper
  protected void initViewData() {
    // Skipped when the delegate or its root view is null; overrides must call super because of
    // @CallSuper.
    if (viewDelegate != null && viewDelegate.getRootView() != null) {
      ButterKnife.a(this, viewDelegate.getRootView());
    }
  }

  /** 请求数据 */
  protected void fetchData() {}

  protected void bindEventListener() {}

  public void showToast(String message) {
    ToastUtil.show(message);
  }

  public void showToast(int resId) {
    ToastUtil.show(resId);
  }

  /** 通过类反射生成实现IViewDelegate接口的实例 */
  protected abstract Class<T> getDelegateClass();

  /** 透传方法 */
  public void ppCreate() {}
  public void ppCreate(Bundle savedInstanceState) {}
  public void ppPause() {}
  public void ppResume() {}
  public void ppDestroy() {}
  public void ppStop() {}
  protected void onErrorRetry() {}
  /**
   * Called only from onCreate inside its null check, so viewDelegate is non-null here. The
   * delegate's own toolbar is preferred, with its base toolbar as the fallback. Whichever exists
   * becomes the action bar, with an up arrow that triggers onBackPressed.
   */
  protected void initToolbar() {
    Toolbar toolbar = viewDelegate.getToolbar();
    if (toolbar == null) {
      toolbar = viewDelegate.getBaseToolbar();
    }
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
    }
  }
  public void setHideInputOnTouch(final boolean hideInputOnTouch) {
    isHideInputOnTouch = hideInputOnTouch;
  }

  /* 按下时隐藏输入框 */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    try {
      // Hiding is triggered only by the initial press of a gesture, and only when enabled.
      if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && isHideInputOnTouch) {
        // Click event.
        if (viewDelegate != null) {
          viewDelegate.hideSoftInput(event);
        }
      }
      // Any exception during dispatch is printed and reported through BugUtil with the class's
      // simple name; the method then returns false, marking the event as not handled.
      return super.dispatchTouchEvent(event);
    } catch (Exception e) {
      e.printStackTrace();
      BugUtil.postException(new DispatchTouchEventException(getClass().getSimpleName() + "-- " + e.getMessage()));
    }
    return false;
  }
}
