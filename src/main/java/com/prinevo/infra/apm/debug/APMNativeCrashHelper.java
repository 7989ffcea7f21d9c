/*
 * Singleton with two debug entry points, each a direct static call on xcrash's k_2: c with 404, d
 * with doChild.
 */
package com.prinevo.infra.apm.debug;

import xcrash.k_2;

public final class APMNativeCrashHelper {

  public static final APMNativeCrashHelper INSTANCE = new APMNativeCrashHelper();

  private APMNativeCrashHelper() {
  }

  public final void crashByArrayIndexOutOfBoundsException() {
    k_2.c(404);
  }

  public final void crashByNullPointerException(boolean doChild) {
    k_2.d(doChild);
  }

}
