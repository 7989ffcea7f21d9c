/*
 * Base activity that connects data binding and a view model's LiveData streams to screen actions.
 * onCreateView sets the content view either to the shared root layout, kept in _rootBinding, or
 * directly to the subclass layout, kept in binding. In the root-layout case, inflateContentView
 * later inflates the subclass layout into the root's view stub and binds it. onCreate then
 * observes the view model's streams for title, navigation, services, toasts, loading and alert
 * dialogs, finishing and keyboard, and turns each into a call on the activity.
 */
package com.prinevo.adkx.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.prinevo.adkx.R
import com.prinevo.adkx.databinding.PupuRootLayoutBinding
import com.prinevo.adkx.event.Event
import com.prinevo.adkx.ext.hideKeyboard
import com.prinevo.adkx.view.dialog.PuPuDialog
import com.prinevo.adkx.viewmodel.PuPuViewModel
import org.jetbrains.anko.alert
import kotlin.reflect.KClass

abstract class PuPuBindingActivity<T: ViewDataBinding, V: PuPuViewModel> :
    PuPuActivity() {

    /**
     * Stays null when the activity is not wrapped in the root layout.
     */
    var _rootBinding: PupuRootLayoutBinding? = null
    /**
     * Set during setContentView when unwrapped, or only when the stub inflates when wrapped.
     */
    var binding: T? = null

    /**
     * Created on first access, which is observeNavigationTip in onCreate after super.onCreate.
     */
    val viewModel: V by lazy { createViewModel() }

    abstract fun createViewModel(): V

    override fun inflateContentView() {
        // The stub lives in the root layout, so nothing can be inflated until that root binding
        // exists.
        if (!isWrappedInPuPuRootLayout() || _rootBinding == null) return
        _rootBinding!!.pupuViewStub?.apply {
            // The listener is registered before inflate() so it runs during inflation and binds
            // the inflated subclass view.
            setOnInflateListener { _, inflated ->
                this@PuPuBindingActivity.binding = DataBindingUtil.bind(inflated)
                // the lifecycle owner goes on the binding held by the stub proxy
                this@apply.binding?.lifecycleOwner = this@PuPuBindingActivity
            }
            // The layout resource has to be assigned before inflate() is called on the stub.
            viewStub?.apply {
                layoutResource = getLayoutId()
                inflate()
                visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeNavigationTip()
    }

    override fun onCreateView() {
        // vb holds whichever binding became the content view, so the lifecycle owner is assigned
        // once for both branches.
        val vb: ViewDataBinding? = if (isWrappedInPuPuRootLayout()) {
            val b = DataBindingUtil.setContentView<PupuRootLayoutBinding>(
                this,
                R.layout.pupu_root_layout)
            _rootBinding = b
            _rootBinding
        } else {
            DataBindingUtil.setContentView<ViewDataBinding>(this, getLayoutId()).also {
                binding = it as T?
            }
        }
        // A lifecycle owner lets LiveData expressions in the layout update while the activity is
        // active.
        vb?.lifecycleOwner = this
    }

    private fun observeNavigationTip() {
        viewModel.apply {
            titleLiveData.observe(this@PuPuBindingActivity, Observer {
                setTitle(it)
            })
            navigationLiveData.observe(this@PuPuBindingActivity, Observer {
                startActivity(it)
            })
            serviceLiveData.observe(this@PuPuBindingActivity, Observer {
                startService(it)
            })
            // The triple carries the class, the request code and the extras. For example,
            // Triple(Foo::class, 7, extras) starts Foo for result with request code 7.
            navigationForResultLiveData.observe(this@PuPuBindingActivity, Observer {
                it.getContentIfNotHandled()?.apply {
                    // A new Event is built because this one's content was just taken, and
                    // startActivity only acts on unhandled content.
                    startActivity(Event(Pair(first, third)), second, true)
                }
            })
            redirectionLiveData.observe(this@PuPuBindingActivity, Observer {
                startActivity(it, finishSelf = true)
            })
            toastLiveData.observe(this@PuPuBindingActivity, Observer {
                it.getContentIfNotHandled()?.apply {
                    Toast.makeText(this@PuPuBindingActivity, this, Toast.LENGTH_SHORT).show()
                }
            })
            loadingDialogLiveData.observe(this@PuPuBindingActivity, Observer {
                it.getContentIfNotHandled()?.apply {
                    // first is the show or hide flag, and third and second are passed to
                    // showLoadingDialog in that order.
                    if (first) {
                        showLoadingDialog(third, second)
                    } else dismissLoadingDialog()
                }
            })
            alertDialogLiveData.observe(this@PuPuBindingActivity, Observer {
                it.getContentIfNotHandled()?.apply { showAlertDialog(this) }
            })
            finishLiveData.observe(this@PuPuBindingActivity, Observer {
                finish()
            })
            keyboardVisibleLiveData.observe(this@PuPuBindingActivity, Observer {
                it.getContentIfNotHandled()?.apply {
                    // Only false acts and hides the keyboard; true is ignored.
                    if (!this) hideKeyboard()
                }
            })
        }
    }

    fun showAlertDialog(dialog: PuPuDialog) {
        val alertDialog = alert(dialog.content) {
            apply {
                isCancelable = dialog.cancelable
                title = dialog.title
                // The view model is told with the request code and extra before the dialog's own
                // callback runs.
                positiveButton(dialog.positiveText) {
                    viewModel.onDialogPositiveButtonClicked(dialog.requestCode, dialog.extra)
                    dialog.confirmCallback?.invoke()
                }
                // With singlePositiveBtn set, the dialog gets no negative button.
                if (!dialog.singlePositiveBtn) {
                    negativeButton(dialog.negativeText) {
                        viewModel.onDialogNegativeButtonClicked(dialog.requestCode, dialog.extra)
                        dialog.cancelCallback?.invoke()
                    }
                }
            }
        }
        alertDialog.show()
    }

    private fun startService(event: Event<Pair<KClass<*>, Bundle?>>) {
        // The service is only started for content not yet handled.
        event.getContentIfNotHandled()?.apply {
            val intent = Intent(this@PuPuBindingActivity, first.java)
            second?.let {
                intent.putExtras(it)
            }
            startService(intent)
        }
    }

    /**
     * The default request code of -1 only matters when forResult is true.
     */
    fun startActivity(
        event: Event<Pair<KClass<*>, Bundle?>>,
        requestCode: Int = -1,
        forResult: Boolean = false,
        finishSelf: Boolean = false) {
        event.getContentIfNotHandled()?.apply {
            val intent = Intent(this@PuPuBindingActivity, first.java)
            second?.let {
                intent.putExtras(it)
            }
            if (forResult) {
                startActivityForResult(intent, requestCode)
            } else {
                startActivity(intent)
            }
            // Finishing after the start lets a redirection replace this screen.
            if (finishSelf) {
                finish()
            }
        }
    }

}
