/*
 * Switches the view shown for a state key inside a RootContainer. Each new state first removes the
 * current state view, then asks that key's handler from the container to add a view. Views
 * returned by handlers are cached per state and handed back on the next visit, so a handler can
 * reuse them. The SUCCESS state, matched by identity, only removes the current view and adds
 * nothing.
 */
package com.prinevo.adkx.base.state

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prinevo.adkx.ADKXConfig
import com.prinevo.adkx.base.RootContainer

class ViewStateManager(
    private val rootContainer: RootContainer,
    private val container: IViewStateContainer
) : IViewStateManager {

    private val inflater: LayoutInflater by lazy { LayoutInflater.from(ADKXConfig.application) }

    private val cacheViewMap = LinkedHashMap<Any, View?>()

    private var currentStateView: View? = null

    private var currentState: Any? = null

    // handle多次state不变时,不会执行
    override fun handle(newState: Any) {
        if (newState == currentState) return
        val previousState = currentState
        currentState = newState
        if (handleSuccessState(newState, previousState)) {
            return
        }
        //remove state view
        removeStateView(previousState)
        //add state view
        val view = cacheViewMap[newState]
        container.getStateHandler(newState)?.also {
            // The cached view is null on the first visit; if the handler returns null, the cache
            // is not updated and currentStateView stays null.
            val stateView = it.addStateView(rootContainer, view)
            if (stateView != null) {
                cacheViewMap[newState] = stateView
                currentStateView = stateView
            }
        }
    }

    private fun handleSuccessState(newState: Any, previousState: Any?): Boolean {
        if (newState === ViewStateEnum.SUCCESS) {
            removeStateView(previousState)
            return true
        }
        return false
    }

    fun getState(): Any? {
        return currentState
    }

    private fun removeStateView(state: Any?) {
        currentStateView?.also { v ->
            state?.also {
                // The handler of the state being left is told about its view before that view is
                // detached from its parent.
                container.getStateHandler(it)?.onStateViewRemoved(v)
            }
            v.parent?.also { p ->
                (p as? ViewGroup)?.removeView(v)
            }
        }
        currentStateView = null
    }

}
