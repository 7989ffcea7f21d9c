/*
 * Sets a page title on the root container, ignoring a null container.
 */
package com.prinevo.adkx.base

object BindingHandler {
    fun handleTitle(container: RootContainer?, pageTitle: String) {
        container?.setTitle(pageTitle)
    }
}
