/*
 * Declares an empty, non-extendable class with no fields or methods.
 */
package com.prinevo.adkx.delegate;

public final class ShowLoadingDelegate {
}
