/*
 * Fragment helpers for alert dialogs, view models, hiding the keyboard, picking an image and
 * handling back presses. Most of them reach the host through activity: alert returns null and
 * hideKeyboard and addOnBackPressedCallback do nothing while the fragment is detached.
 */
package com.prinevo.adkx.ext

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import app.dialog.DialogBuilder2
import app.dialog.createAlertDialog
import com.prinevo.adkx.viewmodel.ViewModelFactory

fun Fragment.fragmentThis() = this

fun Fragment.alert(message: CharSequence, title: CharSequence? = null,
                   init: (DialogBuilder2<out DialogInterface>.() -> Unit)? = null) : DialogBuilder2<AlertDialog>? {
    // Without an attached activity there is no context to build the dialog from, so the caller
    // gets null instead.
    val activity = activity ?: return null
    return createAlertDialog(activity, message, title, init)
}

inline fun <reified T : ViewModel> Fragment.getViewModel(noinline creatorFactory : (() -> T)? = null) : T {
    // With a creator, the provider uses a ViewModelFactory wrapping it; otherwise it uses the
    // default provider. Both are scoped to this fragment's store, so repeated calls return the
    // same instance per class.
    val viewModelProvider = creatorFactory?.let {
        ViewModelProviders.of(this, ViewModelFactory(it))
    } ?: ViewModelProviders.of(this)
    return viewModelProvider.get(T::class.java)
}

fun Fragment.hideKeyboard() {
    // Only the activity's focused view has the window token the input manager needs; with no
    // focused view nothing is hidden.
    val view = activity?.currentFocus
    if (view != null) {
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun Fragment.selectPicture(requestCode : Int) {
    // The open-document picker is limited to openable image documents, and the result comes back
    // to this fragment's onActivityResult under requestCode.
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.type = "image/*"
    this.startActivityForResult(intent, requestCode)
}

fun Fragment.addOnBackPressedCallback(enabled: Boolean = true, callback: () -> Unit) {
    // Passing this fragment as lifecycle owner makes the dispatcher drop the callback once the
    // fragment is destroyed.
    activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(enabled) {
        override fun handleOnBackPressed() {
            callback.invoke()
        }
    })
}
