/*
 * Single entry point that takes an arbitrary state object to act on.
 */
package com.prinevo.adkx.base.state;

public interface IViewStateManager {
    void handle(Object state);
}
