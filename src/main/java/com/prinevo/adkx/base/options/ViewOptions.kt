/*
 * Builder-style settings for a screen: a toolbar visibility flag, mutable ToolbarOptions, and a
 * map from state keys to view state handlers. Each setter returns this so calls can be chained.
 */
package com.prinevo.adkx.base.options

import com.prinevo.adkx.base.state.IViewStateHandler

class ViewOptions(options: ViewOptions? = null) {

    @get:JvmName("isShowToolbar")
    var showToolbar: Boolean = true
        private set

    var toolbarOptions: ToolbarOptions = ToolbarOptions()
        private set

    private val stateMap = HashMap<Any, IViewStateHandler>()

    /**
     * Copying gives the new instance its own ToolbarOptions and its own map, though the handler
     * objects themselves stay shared.
     */
    init {
        options?.let {
            stateMap.putAll(it.stateMap)
            showToolbar = it.showToolbar
            toolbarOptions = ToolbarOptions(it.toolbarOptions)
        }
    }

    fun addAllState(map: Map<Any, IViewStateHandler>): ViewOptions {
        stateMap.putAll(map)
        return this
    }

    fun addState(any: Any, handler: IViewStateHandler): ViewOptions {
        stateMap[any] = handler
        return this
    }

    /**
     * Returns a snapshot, so callers cannot change this map through it.
     */
    fun getState(): Map<Any, IViewStateHandler> {
        return HashMap(stateMap)
    }

    fun setToolbarOptions(block: (ToolbarOptions) -> Unit): ViewOptions {
        block.invoke(toolbarOptions)
        return this
    }

    fun setToolbarViewVisible(showToolbar: Boolean): ViewOptions {
        this.showToolbar = showToolbar
        return this
    }
}
