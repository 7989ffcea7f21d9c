/*
 * Generic fragment that creates its ViewModel in onCreate from type argument 1. In onCreateView it
 * inflates the binding of type argument 0 through its static inflate method and wraps the root
 * with ViewInitializer. In onViewCreated it runs the registered view callbacks and then the
 * binding callbacks. Both callback lists are cleared on each onCreateView, so registrations only
 * count between view creation and onViewCreated.
 */
package com.prinevo.adkx.base

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.base.core.BaseEventObserver
import com.prinevo.adkx.base.options.ViewInitializer
import com.prinevo.adkx.base.options.ViewOptions
import com.prinevo.adkx.base.state.IViewStateManager
import com.prinevo.adkx.base.state.ViewStateContainer
import com.prinevo.adkx.base.state.ViewStateManager
import com.prinevo.adkx.ext.getGenericClass
import com.prinevo.adkx.ext.makeViewModel2
import java.util.ArrayList
import kotlin.reflect.KClass

abstract class BaseFragment<B: ViewDataBinding, V : BaseViewModel> : Fragment(), IOnBackPressed {

    /**
     * Assigned in onCreate, so any access before that throws.
     */
    lateinit var viewModel: V

    /**
     * Stays null if inflation fails, in which case the view and binding callbacks are skipped.
     */
    var binding: B? = null

    internal var rootView: RootContainer? = null

    /**
     * 初始绑定list
     */
    private val bindingList: MutableList<(V, Activity, B) -> Unit> = ArrayList()
    /**
     * 初始视图list
     */
    private val initViewList: MutableList<(B, V) -> Unit> = ArrayList()
    /**
     * open method
     */
    open val layoutId: Int
        @LayoutRes
        get() = -1

    open val bindingClass: KClass<B>
        get() = getGenericClass(this, 0)

    /**
     * The no-argument Handler binds to the looper of the thread on which it is first accessed. Its
     * pending messages are removed in onDestroy.
     */
    val handler by lazy { Handler() }

    /**
     * Changes made through setViewOptions must happen before onCreateView, because ViewInitializer
     * and the state manager read these options there.
     */
    private val viewOptions: ViewOptions by lazy {
        ViewOptions(ADKXConfig.viewOptions)
    }

    fun setViewOptions(block: ViewOptions.() -> Unit) {
        viewOptions.apply(block)
    }

    // 状态视图管理者
    private var stateManagerRoot: RootContainer? = null
    private var stateManagerCache: IViewStateManager? = null
    /**
     * The manager is cached per root container. Once the view is recreated, the identity check
     * fails and a new manager is built for the new root. It is null before any view exists.
     */
    private val mStateStateManager: IViewStateManager?
        get() {
            val root = rootView ?: return null
            if (stateManagerRoot !== root) {
                stateManagerCache = ViewStateManager(root, ViewStateContainer(viewOptions.state))
                stateManagerRoot = root
            }
            return stateManagerCache
        }

    internal fun getMStateStateManager(): IViewStateManager? = mStateStateManager

    /**
     * Runs after viewModel is created, so overrides can already use it.
     */
    open fun initArgument(savedInstanceState: Bundle?) {}

    protected fun addViewsInit(block: (B, V) -> Unit) {
        initViewList.add(block)
    }

    protected fun addBindingInit(block: (V, Activity, B) -> Unit) {
        bindingList.add(block)
    }

    protected open fun V.initBaseBinding(activity: Activity, binding: B) {}

    open fun V.initBinding(lifecycle: LifecycleOwner, binding: B) {}

    open fun B.initViews(vm: V) {}

    /**
     * Returning false lets BaseActivity fall back to default back handling.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    //region private method
    open fun createViewModel(): V {
        return makeViewModel2(this, getGenericClass(this, 1))
    }

    /**
     * The initViews hook is appended last, so callbacks registered earlier through addViewsInit
     * run before it.
     */
    private fun initViews() {
        // 添加初始化view方法
        addViewsInit { databinding: B, model: V ->
            databinding.initViews(model)
        }
        binding?.apply {
            initViewList.forEach {
                it(this, viewModel)
            }
        }
    }

    private fun addInnerBinding() {
        // Inserting at index 0 makes event observation start before any other binding callback.
        bindingList.add(0) { _: V, _: Activity, _: B ->
            BaseEventObserver(this@BaseFragment, viewModel.subject)
        }
    }

    private fun initBindings() {
        // Without an attached activity, no binding callback runs at all.
        val activity: Activity? = activity
        if (activity != null) {
            addInnerBinding()
            binding?.apply {
                // 设置 LifecycleOwner
                addBindingInit { lifecycle: V, activity: Activity, binding: B ->
                    lifecycle.initBinding(this@BaseFragment.viewLifecycleOwner, binding)
                }
                addBindingInit { model: V, activity: Activity, binding: B ->
                    model.initBaseBinding(activity, binding)
                }
                bindingList.forEach {
                    it(viewModel, activity, this)
                }
            }
        }
    }

    private fun createBinding(): B {
        val bindingClass = bindingClass
        // inflate is a static method, so the receiver passed to invoke is ignored. The fragment's
        // layoutInflater is used, not the inflater parameter.
        val getMethod = bindingClass.java.getMethod("inflate", LayoutInflater::class.java)
        return getMethod.invoke(bindingClass, layoutInflater) as B
    }

    //endregion

    //region Override method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
        initArgument(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clearing the lists prevents callbacks from a previous view from running again or being
        // added twice.
        initViewList.clear()
        bindingList.clear()
        // 设置顶座View Layout 渲染器
        RootContainer.setInflate(inflater)
        // Returning null here means the fragment has no view.
        val context = context ?: return null
        // Binding 加载
        return try {
            val lifecycleOwner = viewLifecycleOwner
            val binding = createBinding()
            this.binding = binding
            // Setting the view lifecycle owner lets LiveData bound in the layout update only while
            // the view is alive.
            binding.lifecycleOwner = lifecycleOwner
            rootView = binding.root.let {
                ViewInitializer.init(it, viewOptions)
            }
            rootView
        } catch (e: Exception) {
            e.printStackTrace()
            FrameLayout(context)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化布局
        initViews()
        // 初始化绑定
        initBindings()
    }
    //endregion
}
