/*
 * Final class with no members.
 */
package com.prinevo.jssdk;

public final class JSBridgeKt {

}
