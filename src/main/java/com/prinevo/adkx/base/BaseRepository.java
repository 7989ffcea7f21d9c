/*
 * An empty base class with no fields or methods to inherit.
 */
package com.prinevo.adkx.base;

public class BaseRepository {
}
