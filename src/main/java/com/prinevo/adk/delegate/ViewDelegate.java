/*
 * Base view layer for a screen, driven by an activity or fragment. create inflates the subclass
 * layout and, unless isWrapRootLayout is overridden to false, wraps it in a LoadingLayout inside a
 * shared root that also holds a base toolbar, a fake status bar and a divider. initWidget must
 * follow create, because it binds ButterKnife fields against getRootView and sizes the fake status
 * bar; destroy releases that binding. Views are found by id through bindView and cached in mViews
 * until the next create.
 */
package com.prinevo.adk.delegate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prinevo.adk.util.UIUtils;
import com.prinevo.adk.view.LoadingLayout;
import com.prinevo.adkx.R;

public abstract class ViewDelegate implements IViewDelegate {


    /**
     * The subclass layout as inflated by create; when wrapping is on it sits inside mLoadingLayout
     * and is not what getRootView returns.
     */
    public View rootView;
    private Activity mActivity;
    private Fragment mFragment;


    /**
     * Assigned by create only when isWrapRootLayout is true, as are the status bar, divider and
     * loading layout below; otherwise all stay null.
     */
    private LinearLayout mRootLayout;
    private View mBaseToolBarDivider;
    private View mBaseFakeStatusBar;

    private LoadingLayout mLoadingLayout;


    private Unbinder mUnbinder;


    /**
     * Per-id cache filled by bindView and cleared at the start of each create, so views from an
     * earlier inflation are never returned.
     */
    protected final SparseArray<View> mViews = new SparseArray<>();


    @Override
    public final void bindActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void bindFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }


    /**
     * Returns the cached view, or searches getRootView once and caches the result. A missing id
     * caches null, which the next call treats as a miss and searches again. Before create,
     * getRootView is null and this returns null. The cast is unchecked, so a wrong T fails where
     * the caller assigns it.
     */
    public <T extends View> T bindView(int id) {
        View view = mViews.get(id);
        if (view == null && getRootView() != null) {
            view = getRootView().findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViews.clear();
        rootView = inflater.inflate(getRootLayoutId(), container, false);
        if (isWrapRootLayout()) {
            // Inflated with no parent, so the layout params in the XML of the shared root are
            // ignored; the cast needs _root_layout's top element to be a LinearLayout.
            mRootLayout = (LinearLayout) inflater.inflate(R.layout._root_layout, null, false);
            mBaseFakeStatusBar = mRootLayout.findViewById(R.id.base_fake_status_bar);
            mBaseToolBarDivider = mRootLayout.findViewById(R.id.base_toolbar_divider);
            mLoadingLayout = LoadingLayout.wrap(rootView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The loading layout holding rootView becomes the last child of the shared root,
            // MATCH_PARENT in both directions.
            mRootLayout.addView(mLoadingLayout, params);
        }

    }

    @CallSuper
    @Override
    public void destroy() {
        // Set only once initWidget has bound, so a destroy without initWidget skips unbinding.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    public <T extends View> T get(int id) {
        return bindView(id);
    }

    /**
     * Reads the activity from rootView's context, so it works only after create and only when that
     * context is the AppCompatActivity itself; getString, getColor, the back-icon methods and
     * hideSoftInput all depend on it.
     */
    public <T extends AppCompatActivity> T getActivity() {
        return (T) rootView.getContext();
    }


    public Activity getActivityBinded() {
        return mActivity;
    }

    @Override
    public Toolbar getBaseToolbar() {
        return get(R.id.base_toolbar);
    }


    public int getColor(@ColorRes int resId) {
        return getActivity().getResources().getColor(resId);
    }

    public View getEmptyView(RecyclerView recyclerView) {
        return getActivity().getLayoutInflater().inflate(R.layout._loading_layout_empty, (ViewGroup) recyclerView.getParent(), false);
    }

    public Fragment getFragmentBinded() {
        return mFragment;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

    @Override
    public View getRootView() {
        // With wrapping on, bindView, ButterKnife and the base toolbar lookup all search the whole
        // shared root, toolbar included.
        return isWrapRootLayout() ? mRootLayout : rootView;
    }

    public String getString(@StringRes int resId) {
        return getActivity().getString(resId);
    }

    public String getString(@StringRes int resId, Object... formatArgs) {
        return getActivity().getString(resId, formatArgs);
    }

    @Override
    public int getThemeID() {
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    public void hideBackIcon() {
        final ActionBar actionBar = getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public final void hideBaseToolbar() {
        if (getBaseToolbar() != null) {
            getBaseToolbar().setVisibility(View.GONE);
        }
        if (mBaseFakeStatusBar != null) {
            mBaseFakeStatusBar.setVisibility(View.GONE);
        }
        if (mBaseToolBarDivider != null) {
            mBaseToolBarDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike hideBaseToolbar, this leaves the base toolbar visible and hides only the fake status
     * bar and divider.
     */
    public void hideFakeStatusBar() {
        if (mBaseFakeStatusBar != null) {
            mBaseFakeStatusBar.setVisibility(View.GONE);
        }
        if (mBaseToolBarDivider != null) {
            mBaseToolBarDivider.setVisibility(View.GONE);
        }
    }

    public void hideFragmentToobarBackIcon() {
        // A toolbar from getToolbar wins; the base toolbar is used only when that returns null, as
        // it does by default.
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            toolbar = getBaseToolbar();
        }
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * 隐藏软键盘，根据触摸事件的位置与获得焦点的EditText的位置，来判断是否隐藏键盘
     */
    @Override
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void hideSoftInput(MotionEvent ev) {
        // If nothing has focus or the focused view is not an EditText, isHideInput returns false
        // and the keyboard stays.
        View view = getActivity().getCurrentFocus();
        if (isHideInput(view, ev)) {
            IBinder token = view.getWindowToken();
            // A view detached from its window has no token, and then nothing is hidden.
            if (token != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    @CallSuper
    public void initWidget() {
        if (getRootView() != null) {
            // Binding targets this delegate, so ButterKnife fields declared in subclasses resolve
            // against the root; before create the root is null and nothing is bound.
            mUnbinder = ButterKnife.bind(this, getRootView());
        }
        if (mBaseFakeStatusBar != null) {
            ViewGroup.LayoutParams lp = mBaseFakeStatusBar.getLayoutParams();
            // Gives the fake status bar the height of the system status bar so it reserves that
            // space.
            lp.height = UIUtils.getStatusBarHeight();
            mBaseFakeStatusBar.setLayoutParams(lp);
        }
    }

    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons count the EditText's own edges as outside. Example: left 100, top
            // 200, size 300 by 50 gives right 400 and bottom 250; a touch at (150, 300) fails y <
            // 250 and returns true, while (150, 220) is inside and returns false.
            return !(ev.getX() > left) || !(ev.getX() < right)
                    || !(ev.getY() > top) || !(ev.getY() < bottom);
        }
        return false;
    }

    public boolean isShowLoadingView() {
        if (mLoadingLayout == null) {
            return false;
        }
        return mLoadingLayout.isShowLoadingView();
    }

    /**
     * Subclasses return false to use their layout as the root directly; the base toolbar is then
     * found only if that layout has its id, and the loading, empty, error and content methods do
     * nothing.
     */
    public boolean isWrapRootLayout() {
        return true;
    }

    public void setAdapter(RecyclerView rcv, BaseQuickAdapter adapter) {
        rcv.setAdapter(adapter);
        // The adapter must be set first, because setRecyclerViewEmptyView reads it back from the
        // RecyclerView.
        setRecyclerViewEmptyView(rcv);
    }

    public final void setFragmentTitle(@StringRes int resId) {
        setFragmentTitle(getString(resId));
    }

    public final void setFragmentTitle(String string) {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            toolbar = getBaseToolbar();
        }
        // A null or empty title leaves the current title unchanged.
        if (!TextUtils.isEmpty(string) && toolbar != null) {
            toolbar.setTitle(string);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener, int... ids) {
        if (ids == null) {
            return;
        }
        // Each id must resolve to a view under the root, since get returns null for an unknown id.
        for (int id : ids) {
            get(id).setOnClickListener(onClickListener);
        }
    }

    public void setRecyclerViewEmptyView(RecyclerView rcv) {
        RecyclerView.Adapter adapter = rcv.getAdapter();
        // Throws unless the RecyclerView already holds a BaseQuickAdapter; the empty view takes
        // layout params from the RecyclerView's parent but is not attached to it.
        if (adapter == null || !(adapter instanceof BaseQuickAdapter)) {
            throw new RuntimeException("必须在setAdapter后调用该方法且Adapter需要继承BaseQuickAdapter");
        }
        ((BaseQuickAdapter) adapter).setEmptyView(getEmptyView(rcv));
    }

    public final void setTitle(@StringRes int resId) {
        setTitle(getString(resId));
    }

    public final void setTitle(String string) {
        // Sets the activity title rather than a toolbar's; empty input is ignored.
        if (!TextUtils.isEmpty(string)) {
            getActivity().setTitle(string);
        }
    }

    public void showBackIcon() {
        final ActionBar actionBar = getActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final void showBaseToolbar() {
        if (getBaseToolbar() != null) {
            getBaseToolbar().setVisibility(View.VISIBLE);
        }
        if (mBaseFakeStatusBar != null) {
            mBaseFakeStatusBar.setVisibility(View.VISIBLE);
        }
        if (mBaseToolBarDivider != null) {
            mBaseToolBarDivider.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        if (mLoadingLayout != null)
            mLoadingLayout.showContent();
    }

    public void showEmptyView() {
        showEmptyView(null);
    }

    public void showEmptyView(String errorText) {
        if (mLoadingLayout != null) {
            // A null or empty text keeps the empty text the loading layout had before.
            if (!TextUtils.isEmpty(errorText)) {
                mLoadingLayout.setEmptyText(errorText);
            }
            mLoadingLayout.showEmpty();
        }
    }

    public void showErrorView() {
        showErrorView(null);
    }

    public void showErrorView(String errorText) {
        if (mLoadingLayout != null) {
            if (!TextUtils.isEmpty(errorText)) {
                mLoadingLayout.setErrorText(errorText);
            }
            mLoadingLayout.showError();
        }
    }

    public void showFragmentToobarBackIcon() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            toolbar = getBaseToolbar();
        }
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_common_back);
        }
    }

    public void showLoadingView() {
        if (mLoadingLayout != null) {
            mLoadingLayout.showLoading();
        }
    }
}
