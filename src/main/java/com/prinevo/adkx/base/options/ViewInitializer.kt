/*
 * Builds a RootContainer around a body view from ViewOptions. It places the body using the toolbar
 * flag and toolbar settings, then passes the options' state handlers on; the root is created
 * before the state step runs.
 */
package com.prinevo.adkx.base.options

import android.view.View
import com.prinevo.adkx.base.RootContainer
import com.prinevo.adkx.base.state.IViewStateHandler

object ViewInitializer {

    fun init(body: View, options: ViewOptions): RootContainer {
        val root = initRoot(options.showToolbar, body, options)
        initState(options.getState())
        return root
    }

    private fun initRoot(showToolbar: Boolean, view: View, options: ViewOptions): RootContainer {
        return RootContainer(view.context)
            .apply {
                setContent(view, showToolbar, options.toolbarOptions)
            }
    }

    private fun initState(map: Map<Any, IViewStateHandler>) {

    }

    /**
     * If either side is null, the other is returned. When both are present, only their state maps
     * are combined, and on a shared key the handler from other overwrites the one from options.
     */
    private fun mergeOptions(options: ViewOptions?, other: ViewOptions?): ViewOptions? {

        if (options == null && other == null) {
            return null
        }

        if (options == null) {
            return other
        }

        if (other == null) {
            return options
        }

        return ViewOptions().apply {
            addAllState(options.getState()).addAllState(other.getState())
        }

    }

}
