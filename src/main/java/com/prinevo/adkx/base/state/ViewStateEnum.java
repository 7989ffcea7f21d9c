/*
 * Enumeration of view states with one constant, SUCCESS.
 */
package com.prinevo.adkx.base.state;

public enum ViewStateEnum {
    SUCCESS
}
