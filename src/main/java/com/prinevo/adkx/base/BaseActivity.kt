/*
 * Offers a back press first to the first attached fragment that implements IOnBackPressed. Default
 * handling runs unless that fragment returns true.
 */
package com.prinevo.adkx.base

import com.trello.rxlifecycle2.components.support.a_2

open class BaseActivity : a_2() {

    override fun onBackPressed() {
        val backPressed: IOnBackPressed? = supportFragmentManager.fragments.firstOrNull {
            it as? IOnBackPressed != null
        } as? IOnBackPressed
        // When there is no such fragment, or the fragment returns false, the comparison is true
        // and default handling runs.
        if (backPressed?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
