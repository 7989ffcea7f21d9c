/*
 * Declares an empty final class with no fields or methods.
 */
package com.prinevo.infra.apm.internal.catcher.page.sampling;

public final class PageSamplingReserved {}
