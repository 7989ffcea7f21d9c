/*
 * Base fragment that inflates its layout through DataBinding, turns a PuPuViewModel's event
 * LiveData into navigation, toasts, dialogs, keyboard and activity control, and forwards toolbar
 * and loading-dialog calls to a hosting PuPuBindingActivity. The lifecycle fixes the order:
 * onCreate clears this class's shared state, gets the activity-scoped nav view model and registers
 * the view model observers. onCreateView sets the toolbar icons, starts observing shared
 * navigation and inflates the binding. onViewCreated then calls initBinding, both initView
 * overloads, setViewEventListener and observeViewModel. Fragment-to-fragment navigation passes
 * through the shared nav view model, and version snapshots stop new observers from acting on
 * values set before they subscribed.
 */
package com.prinevo.adkx.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.NonNull
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prinevo.adkx.R
import com.prinevo.adkx.base.BaseFragment
import com.prinevo.adkx.event.Event
import com.prinevo.adkx.event.EventObserver
import com.prinevo.adkx.ext.fragmentThis
import com.prinevo.adkx.ext.hideKeyboard
import com.prinevo.adkx.view.activity.PuPuBindingActivity
import com.prinevo.adkx.view.dialog.PuPuDialog
import com.prinevo.adkx.viewmodel.PuPuSharedNavViewModel
import com.prinevo.adkx.viewmodel.PuPuSharedViewModel
import com.prinevo.adkx.viewmodel.PuPuViewModel
import org.jetbrains.anko.alert

/**
 * PuPu基础Fragment
 *
 * @param B : DataBinding
 * @param V : ViewModel
 */
abstract class PuPuFragment<B : ViewDataBinding, V : PuPuViewModel> : BaseFragment<B, V>() {

    /**
     * Scoped to the hosting activity, so every fragment in the same activity shares one instance
     * with its data LiveData and keyed state.
     */
    protected val sharedViewModel: PuPuSharedViewModel by activityViewModels()

    /**
     * Stays null until onCreate unless assigned earlier, in which case onCreate keeps that
     * instance instead of fetching the activity-scoped one.
     */
    var sharedNavViewModel: PuPuSharedNavViewModel? = null

    /**
     * Snapshot of sharedViewModel.data.version taken in observeSharedData; -1 until that is
     * called.
     */
    private var verOnBeginObserveSharedData = -1

    /**
     * Built once on first use and shared by goToNextFragment and the destination-id navigation.
     */
    private val navAnim: NavOptions by lazy {
        NavOptions.Builder()
            .setEnterAnim(R.anim.nav_default_enter_anim)
            .setExitAnim(R.anim.nav_default_exit_anim)
            .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
            .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
            .build()
    }

    /**
     * Version of the shared nav LiveData captured when observeSharedNav starts; a value already
     * present at that moment is never acted on.
     */
    private var verOnBeginObserveNavFragment = -1

    /**
     * Looks up the action on the current destination and returns its target id, or 0 when there is
     * no current destination or it does not define that action.
     */
    private fun findDestinationId(directions: NavDirections): Int {
        val currentDestination = findNavController().currentDestination
        val action = currentDestination?.getAction(directions.actionId)
        return action?.destinationId ?: 0
    }

    private fun getSharedDataVersion(): Int = sharedViewModel.data.version

    /**
     * Returns -1 when no nav view model exists, which never exceeds the snapshot, so no navigation
     * happens.
     */
    private fun getSharedNavVersion(): Int = sharedNavViewModel?.fragment?.version ?: -1

    private fun goToNextFragment(directions: NavDirections) {
        // The hook fires with true before the lookup, so it runs even when the action is not found
        // and nothing navigates.
        onObserveGoToNextFragment(true)
        val id = findDestinationId(directions)
        if (id != 0) {
            // Navigates by id with the directions' arguments so that navAnim is applied.
            findNavController().navigate(id, directions.arguments, navAnim)
        }
    }

    /**
     * Registered from onCreate with the fragment as owner, so these observers live until the
     * fragment is destroyed, not just its view.
     */
    private fun observeNavigationTip(isNavInFragmentNav: Boolean) {

        if (isNavInFragmentNav) {

            // Drops any earlier forever observer so a repeated call does not stack duplicates.
            removeNavObserver()

            navObserver = Observer { event ->
                event?.getContentIfNotHandled()?.let {
                    // Pushes the directions into the shared nav view model; the fragment observing
                    // it through observeSharedNav performs the navigation.
                    navigateToFragment(it)
                }
            }

            navObserver?.let {
                // observeForever has no lifecycle owner, so it is removed only by
                // removeNavObserver, here or in onDestroy.
                viewModel.navigationFragmentLiveData.observeForever(it)
            }

        }

        viewModel.destinationFragmentIdLiveData.observe(this@PuPuFragment, Observer { event ->
            event.getContentIfNotHandled()?.let {
                // Navigates straight to a destination id, without needing an action on the current
                // destination.
                findNavController().navigate(it, null, navAnim)
            }
        })

        viewModel.navigationLiveData.observe(this@PuPuFragment, Observer { event ->
            puPuBindingActivity?.startActivity(event)
        })

        viewModel.navigationForResultLiveData.observe(this@PuPuFragment, Observer { event ->
            event.getContentIfNotHandled()?.let {
                // The triple is repacked: first and third become the pair of a new Event, second
                // is passed separately with two fixed flags.
                puPuBindingActivity?.startActivity(Event(Pair(it.first, it.third)), it.second, true, false)
            }
        })

        viewModel.redirectionLiveData.observe(this@PuPuFragment, Observer { event ->
            puPuBindingActivity?.startActivity(event, finishCurrent = true)
        })

        viewModel.toastLiveData.observe(this@PuPuFragment, Observer { event ->
            event.getContentIfNotHandled()?.let { message ->
                puPuBindingActivity?.let {
                    Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
                }
            }
        })

        viewModel.loadingDialogLiveData.observe(this@PuPuFragment, Observer { event ->
            event.getContentIfNotHandled()?.let {
                when (it.first) {
                    // first true shows the dialog with third as message and second as
                    // outside-cancelable; false dismisses it.
                    true -> puPuBindingActivity?.showLoadingDialog(it.third, it.second)
                    else -> puPuBindingActivity?.dismissLoadingDialog()
                }
            }
        })

        viewModel.alertDialogLiveData.observe(this@PuPuFragment, Observer { event ->
            event.getContentIfNotHandled()?.let { showAlertDialog(it) }
        })

        if (isNavInFragmentNav) {
            viewModel.finishFragmentLiveData.observe(this@PuPuFragment, Observer { event ->
                event.getContentIfNotHandled()?.let {
                    findNavController().navigateUp()
                }
            })
        }

        viewModel.finishLiveData.observe(this@PuPuFragment, Observer { event ->
            event.getContentIfNotHandled()?.let {
                // When inside fragment navigation it pops one destination first, then finishes the
                // activity in both cases.
                if (isNavInFragmentNav) {
                    findNavController().navigateUp()
                }
                activity?.finish()
            }
        })

        // Activity 共享数据（页面与页面间, 简单的一对一通信）
        viewModel.sharedDataEventLiveData.observe(this@PuPuFragment, Observer { event ->
            event.getContentIfNotHandled()?.let {
                // setSharedData assigns myValue rather than posting it.
                setSharedData(it)
            }
        })

        viewModel.sharedDataLiveData.observe(this@PuPuFragment, EventObserver<Map<String, Any?>> {
            // The map is expected to hold one entry; only the first is read, and next() on an
            // empty map throws NoSuchElementException.
            val entry = it.entries.iterator().next()
            putShareState(entry.key, entry.value)
        })

        viewModel.keyboardVisibleLiveData.observe(this@PuPuFragment, Observer { event ->
            event.getContentIfNotHandled()?.let { visible ->
                if (!visible) {
                    hideKeyboard()
                }
            }
        })

        viewModel.executePendingBindingsEvent.observe(this@PuPuFragment, Observer {
            // binding is null until onCreateView, because this observer is registered in onCreate.
            binding?.executePendingBindings()
        })

    }

    private fun postSharedData(pair: Pair<String, Any?>) {
        sharedViewModel.data.postValue(Event(pair))
    }

    /**
     * Kept so the forever observer can be removed later.
     */
    var navObserver: Observer<Event<NavDirections>>? = null

    private fun removeNavObserver() {
        navObserver?.let {
            viewModel.navigationFragmentLiveData.removeObserver(it)
        }
        navObserver = null
    }

    private fun setSharedData(pair: Pair<String, Any?>) {
        sharedViewModel.data.myValue = Event(pair)
    }

    fun isPuPuBindingActivity(): Boolean =
        activity != null && activity is PuPuBindingActivity<*, *>

    /**
     * Null when the fragment is detached or hosted by another activity type, so every helper below
     * then does nothing.
     */
    val puPuBindingActivity: PuPuBindingActivity<*, *>?
        get() = if (isPuPuBindingActivity()) activity as PuPuBindingActivity<*, *> else null

    fun showLoadingDialog(msg: String?, outsideCancelable: Boolean? = true) {
        puPuBindingActivity?.showLoadingDialog(msg, outsideCancelable)
    }

    fun dismissLoadingDialog() {
        puPuBindingActivity?.dismissLoadingDialog()
    }

    fun hideBackIcon() {
        puPuBindingActivity?.hideBackIcon()
    }

    fun showBackIcon() {
        puPuBindingActivity?.showBackIcon()
    }

    fun hidePuPuToolbarDivider() {
        puPuBindingActivity?.hidePuPuToolbarDivider()
    }

    fun showPuPuToolbarDivider() {
        puPuBindingActivity?.showPuPuToolbarDivider()
    }

    fun showPuPuToolbar() {
        puPuBindingActivity?.showPuPuToolbar()
    }

    fun hidePuPuToolbar() {
        puPuBindingActivity?.hidePuPuToolbar()
    }

    fun showPuPuFakeStatusBar() {
        puPuBindingActivity?.showPuPuFakeStatusBar()
    }

    fun hidePuPuFakeStatusBar() {
        puPuBindingActivity?.hidePuPuFakeStatusBar()
    }

    fun setTitle(title: CharSequence) {
        puPuBindingActivity?.setTitle(title)
    }

    fun getEmptyView(recyclerView: RecyclerView): View {
        // Inflated against the RecyclerView's parent for matching layout params but not attached;
        // the cast fails if the parent is not a ViewGroup.
        val view = layoutInflater.inflate(R.layout._loading_layout_empty, recyclerView.parent as ViewGroup, false)
        return view
    }

    /**
     * Must be called after the adapter is set and only with a BaseQuickAdapter, otherwise it
     * throws; a null RecyclerView does nothing.
     */
    fun setRecyclerViewEmptyView(recyclerView: RecyclerView?) {
        recyclerView?.apply {

            if (adapter == null ||
                adapter !is BaseQuickAdapter<*, *>
            ) {
                throw RuntimeException("必须在setAdapter后调用该方法且Adapter需要继承BaseQuickAdapter")
            }

            with(adapter as BaseQuickAdapter<*, *>) {
                setEmptyView(getEmptyView(recyclerView))
            }
        }
    }

    open fun initView() {}

    /**
     * Both overloads run from onViewCreated, this one first.
     */
    open fun initView(savedInstanceState: Bundle?) {}

    abstract fun initBinding()

    abstract fun setViewEventListener()

    abstract fun observeViewModel()

    /**
     * LiveData hands its latest value to a new observer; comparing against the version saved here
     * skips that value, so callback only sees data set afterwards. peekContent lets every observer
     * see the same event.
     */
    fun observeSharedData(@NonNull callback: PuPuSharedViewModel.SharedCallback) {
        sharedViewModel.data.apply {
            verOnBeginObserveSharedData = version
            observe(fragmentThis(), Observer { event ->
                val haveNewData =
                    getSharedDataVersion() > verOnBeginObserveSharedData
                if (haveNewData) {
                    callback.onShared(event.peekContent() as Pair<String, Any?>)
                }
            })
        }
    }

    protected fun putShareState(key: String, value: Any?) {
        // Stored under this fragment; clearState(this::class.java) in onCreate removes entries
        // belonging to this class.
        sharedViewModel.putState(this, key, value)
    }

    protected fun <T> getShareState(clazz: Class<*>, key: String): T = sharedViewModel.getState(clazz, key)

    protected fun <T> fetchShareState(clazz: Class<*>, key: String): T = sharedViewModel.fetchState(clazz, key)

    /**
     * Observed with viewLifecycleOwner, so the observer ends with the view; an event already
     * consumed elsewhere makes the hook receive false.
     */
    fun observeSharedNav() {
        sharedNavViewModel?.fragment?.apply {
            verOnBeginObserveNavFragment = version
            observe(viewLifecycleOwner, Observer { event ->
                val haveNewData =
                    getSharedNavVersion() > verOnBeginObserveNavFragment
                if (haveNewData) {
                    event.getContentIfNotHandled()?.run {
                        goToNextFragment(this)
                    } ?: run {
                        onObserveGoToNextFragment(false)
                    }
                }
            })

        }
    }

    protected fun navigateToFragment(navDirections: NavDirections) {
        // Does nothing when sharedNavViewModel or its fragment LiveData is null.
        sharedNavViewModel?.fragment?.myValue = Event(navDirections)
    }

    /**
     * Receives true just before navigation is attempted and false when a newer nav event was
     * already handled.
     */
    open fun onObserveGoToNextFragment(navTo: Boolean) {}

    /**
     * Returning false skips the forever nav observer, finishFragment handling, shared nav
     * observing and the navigateUp before finishing.
     */
    open fun isNavInFragmentNav(): Boolean = true

    open fun needShowBackIcon(): Boolean = true

    open fun needShowPuPuToolbarDivider(): Boolean = false

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 将sharedViewModel中键值对清空 (值为该类引用的键值对)
        sharedViewModel.clearState(this::class.java)
        // 如果不为null, 那么Fragment与Fragment之间传递Nav时就会使用到该数据
        if (sharedNavViewModel == null) {
            sharedNavViewModel = activity?.let {
                ViewModelProviders.of(it).get(PuPuSharedNavViewModel::class.java)
            }
        }
        // Uses the value of isNavInFragmentNav at creation; later changes are not seen.
        observeNavigationTip(isNavInFragmentNav())
    }

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Applied on each view creation, so the toolbar matches this fragment again when it
        // returns from the back stack.
        if (needShowBackIcon()) {
            showBackIcon()
        } else {
            hideBackIcon()
        }
        if (needShowPuPuToolbarDivider()) {
            showPuPuToolbarDivider()
        } else {
            hidePuPuToolbarDivider()
        }
        if (isNavInFragmentNav()) {
            observeSharedNav()
        }
        binding = DataBindingUtil.inflate(inflater, this.layoutId, container, false)
        // Uses the view lifecycle as owner so LiveData bound in the layout updates the views.
        binding?.lifecycleOwner = viewLifecycleOwner
        // Safe to force-unwrap here because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initBinding runs first so views, listeners and observers can rely on the binding being
        // set up.
        initBinding()
        initView(savedInstanceState)
        initView()
        setViewEventListener()
        observeViewModel()
    }

    fun showAlertDialog(pupuDialog: PuPuDialog) {
        // Does nothing when detached; each button runs the dialog's own callback first, then
        // reports requestCode and extra to the view model.
        activity?.let {
            it.alert(pupuDialog.content) {
                isCancelable = pupuDialog.cancelable
                title = pupuDialog.title
                positiveButton(pupuDialog.positiveText) {
                    pupuDialog.confirmCallback?.invoke()
                    viewModel.onDialogPositiveButtonClicked(pupuDialog.requestCode, pupuDialog.extra)
                }
                // 仅显示确定按钮时不添加取消按钮
                if (!pupuDialog.singlePositiveBtn) {
                    negativeButton(pupuDialog.negativeText) {
                        pupuDialog.cancelCallback?.invoke()
                        viewModel.onDialogNegativeButtonClicked(pupuDialog.requestCode, pupuDialog.extra)
                    }
                }
            }.show()
        }

    }

    override fun onDestroy() {
        // Removes the forever observer, which would otherwise keep this fragment referenced after
        // destruction.
        removeNavObserver()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Closes the soft keyboard whenever the fragment leaves the foreground.
        hideKeyboard()
    }

}
