/*
 * Looks up view state handlers by state key. It starts from a copy of the given map, or from an
 * empty map when that is null.
 */
package com.prinevo.adkx.base.state

class ViewStateContainer(map: Map<Any, IViewStateHandler>?) : IViewStateContainer {

    private var stateMap = HashMap<Any, IViewStateHandler>()

    init {
        map?.also {
            stateMap.putAll(it)
        }
    }

    override fun getStateHandler(state: Any): IViewStateHandler? {
        return stateMap[state]
    }

    /**
     * 注册State对应的StateHandler
     */
    override fun register(any: Any, handler: IViewStateHandler) {
        // Registering a key again replaces its handler.
        stateMap[any] = handler
    }
}
