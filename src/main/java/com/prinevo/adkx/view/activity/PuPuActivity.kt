/*
 * Provides a base activity that builds each screen inside a shared root layout and drives
 * subclasses through fixed setup hooks. onCreate sets the content view first. initPuPuView then
 * makes the status bar translucent, sizes a fake status bar, inflates the subclass layout into a
 * ViewStub and wires the toolbar. Only after that do initView, setViewEventListener and
 * observeViewModel run, so views exist when they are looked up. A single lazily built progress
 * dialog is shared and reference-counted by showLoadingDialog and dismissLoadingDialog.
 * onHandleRequest uses that counter to pair each in-progress response with a later completed one.
 */
package com.prinevo.adkx.view.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.prinevo.adkx.R
import com.prinevo.adkx.ext.getStatusBarHeight
import com.prinevo.adkx.http.HttpConfig
import com.prinevo.adkx.model.PuPuResponse
import com.prinevo.adkx.util.StatusBarUtils
import app.dialog.createProgressDialog

abstract class PuPuActivity : AppCompatActivity() {

    /**
     * Number of unmatched showLoadingDialog calls; the dialog closes only when this drops back to
     * 0.
     */
    private var _loadingDialogShowCount = 0

    private val _defaultProgressMessage = "加载中..."
    /**
     * Built on the first show. onDestroy touches it only when the count is positive, which means
     * it has already been created.
     */
    private val _loadingDialog: ProgressDialog by lazy {
        createProgressDialog(
                this,
                _defaultProgressMessage,
                null
        )
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun setViewEventListener()

    /**
     * 初始化工具栏。
     */
    private fun initToolbar() {
        // 优先使用 id 为 toolbar 的工具栏，否则使用 _pupuToolbar。
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: findViewById(R.id._pupuToolbar)
        // A layout may hold neither id, in which case no action bar is set and the back-icon
        // helpers do nothing.
        toolbar?.let {
            setSupportActionBar(it)
            // 显示返回按钮
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.setNavigationOnClickListener {
                onToolbarNavClick()
            }
        }
    }

    abstract fun observeViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must stay first: later steps find the stub, fake status bar and toolbar in the view set
        // here.
        onCreateView()
        initPuPuView()
        initView()
        setViewEventListener()
        observeViewModel()
    }

    /**
     * 创建视图
     */
    open fun onCreateView() {
        val contentView = layoutInflater.inflate(
                getLayoutId(),
                null,
                false
        )

        // When wrapped, the root layout is set as content and the subclass layout is inflated
        // later into its ViewStub by inflateContentView. When not wrapped, the subclass layout is
        // the content directly.
        val view = if (isWrappedInPuPuRootLayout()) {
            layoutInflater.inflate(R.layout._pupu_root_layout, null, false)
        } else {
            contentView
        }

        setContentView(view)
    }

    /**
     * 是否包装在 PuPu 根 Layout 中。
     *
     * 该方法默认返回 `true`。
     */
    open fun isWrappedInPuPuRootLayout(): Boolean = true

    /**
     * 用于加载视图的布局。
     */
    open fun inflateContentView() {
        val viewStub: ViewStub? = findViewById(R.id._pupuViewStub)
        viewStub?.apply {
            // The stub's layout must be set before inflate(), since inflating replaces the stub in
            // the hierarchy.
            layoutResource = getLayoutId()
            inflate() // 加载布局
            visibility = View.VISIBLE
        }
    }

    fun initPuPuView() {
        StatusBarUtils.setTranslucentForImageViewInFragment(this, null)
        val statBarResId = R.id._pupuFakeStatusBar
        // The fake status bar exists only in layouts that include it, such as the PuPu root. Its
        // height is set to the real status bar height so content starts below the translucent bar.
        if (findViewById<View>(statBarResId) != null) {
            val layoutParams: ViewGroup.LayoutParams? =
                    findViewById<View>(statBarResId)?.layoutParams
            layoutParams?.height = getStatusBarHeight()
            findViewById<View>(statBarResId)?.layoutParams = layoutParams
        }
        inflateContentView()
        initToolbar()
    }

    fun <T> onHandleRequest(
            response: PuPuResponse<T>,
            cancelable: Boolean = true,
            skipErrorHandling: Boolean = false,
            showToast: Boolean = true,
            onError: ((errCode: Int?, errMsg: String?) -> Unit)? = null,
            onSuccess: ((puPuResponse: PuPuResponse<T>) -> Unit)? = null
    ) {
        when {
            // Status 0 means the request is still running, so it adds one show to the loading
            // dialog count.
            response.status == 0 -> {
                showLoadingDialog(cancelable = cancelable)
            }

            else -> {
                // Any other status undoes one show, so each status-0 response needs one later
                // completed response to close the dialog.
                dismissLoadingDialog()

                // 不判错或自定义判错，直接回调 onSuccess
                if (skipErrorHandling) {
                    // Every completed response goes to onSuccess here, errors included.
                    onSuccess?.invoke(response)
                    return
                }

                when {
                    // Success requires both status 1 and errCode 0; anything else counts as an
                    // error.
                    response.status == 1 && response.errCode == 0 -> onSuccess?.invoke(
                            response
                    )

                    else -> {
                        // If no handler is configured, error responses also reach onSuccess, so
                        // that callback must check status and errCode itself.
                        if (HttpConfig.httpErrorHandler != null) {
                            if (HttpConfig.httpErrorHandler?.onResponseError(
                                            this,
                                            response.errCode,
                                            response.errMsg
                                    ) == false) {
                                // The handler returning false means it did not consume the error:
                                // a toast appears (unless showToast is off) and onError runs. If
                                // it returns true, neither callback runs.
                                if (showToast) {
                                    Toast.makeText(this, response.errMsg ?: "网络不给力", Toast.LENGTH_SHORT)
                                            .show()
                                }
                                onError?.invoke(
                                        response.errCode,
                                        response.errMsg ?: "网络不给力"
                                )
                            }
                        } else {
                            // 未配置错误处理器时，交由 onSuccess 处理
                            onSuccess?.invoke(response)
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示加载中对话框。
     *
     * @param message 显示的信息。
     * @param cancelable 是否响应返回键。
     */
    fun showLoadingDialog(message: String? = _defaultProgressMessage, cancelable: Boolean? = true) {
        // The counter rises on every call, even when the dialog is already showing. Only the
        // message and cancelable flag are updated then.
        _loadingDialogShowCount++
        _loadingDialog.setMessage(message ?: _defaultProgressMessage)
        _loadingDialog.setCancelable(cancelable ?: true)
        // Showing an already visible dialog again is avoided.
        if (!_loadingDialog.isShowing) {
            _loadingDialog.show()
        }
    }

    /**
     * 关闭加载中对话框
     */
    fun dismissLoadingDialog() {
        // Extra dismiss calls at 0 are ignored, so the count never goes negative.
        if (_loadingDialogShowCount > 0) {
            _loadingDialogShowCount--
            if (_loadingDialogShowCount <= 0) {
                _loadingDialog.dismiss()
            }
        }
    }

    override fun onDestroy() {
        // Closes a still-open dialog before the activity's window goes away and resets the count.
        if (_loadingDialogShowCount > 0) {
            _loadingDialogShowCount = 0
            _loadingDialog.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Toolbar 导航按钮的点击事件处理。
     */
    open fun onToolbarNavClick() {
        // Default toolbar navigation acts like the system back key; subclasses override to change
        // it.
        this.onBackPressed()
    }

    fun showBackIcon() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun hideBackIcon() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * 展示 Toolbar
     */
    fun showPuPuToolbar() {
        // Also shows the divider, so the toolbar and divider stay in step; hidePuPuToolbar hides
        // both.
        findViewById<Toolbar>(R.id._pupuToolbar)?.visibility = View.VISIBLE
        showPuPuToolbarDivider()
    }

    /**
     * 隐藏 Toolbar
     */
    fun hidePuPuToolbar() {
        findViewById<Toolbar>(R.id._pupuToolbar)?.visibility = View.GONE
        hidePuPuToolbarDivider()
    }

    /**
     * 显示 ToolbarDivider 视图。
     */
    fun showPuPuToolbarDivider() {
        findViewById<View>(R.id._pupuToolbarDivider)?.visibility = View.VISIBLE
    }

    /**
     * 隐藏 ToolbarDivider 视图。
     */
    fun hidePuPuToolbarDivider() {
        findViewById<View>(R.id._pupuToolbarDivider)?.visibility = View.GONE
    }

    /**
     * 展示 FakeStatusBar 视图。
     */
    fun showPuPuFakeStatusBar() {
        findViewById<View>(R.id._pupuFakeStatusBar)?.visibility = View.VISIBLE
    }

    /**
     * 隐藏 FakeStatusBar 视图。
     */
    fun hidePuPuFakeStatusBar() {
        findViewById<View>(R.id._pupuFakeStatusBar)?.visibility = View.GONE
    }
}
