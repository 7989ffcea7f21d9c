/*
 * Maps arbitrary state objects to the view-state handlers registered for them.
 */
package com.prinevo.adkx.base.state;

public interface IViewStateContainer {

    void register(Object state, IViewStateHandler viewStateHandler);

    IViewStateHandler getStateHandler(Object state);
}
