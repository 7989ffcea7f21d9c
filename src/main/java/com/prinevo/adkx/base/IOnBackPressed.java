/*
 * Declares a single back-press callback that reports its outcome as a boolean.
 */
package com.prinevo.adkx.base;

public interface IOnBackPressed {
    boolean onBackPressed();
}
