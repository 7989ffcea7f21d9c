/*
 * Singleton holding five debug flags persisted through APMKVUtil and cached in static Boolean
 * fields. Each getter returns the cached value, else false without caching while MMKV is
 * uninitialized, else the stored value (default false), which it caches. Setters write storage and
 * cache only once MMKV is ready, except plainTextReport, which updates the cache alone.
 */
package com.prinevo.infra.apm.debug;

import com.prinevo.infra.apm.internal.utils.APMKVUtil;

import app.device2.MmkvInitializer;

public final class APMDebugController {

  public static final APMDebugController INSTANCE = new APMDebugController();

  /**
   * null means not yet loaded; a loaded false is cached as Boolean.FALSE and stays distinct from
   * null.
   */
  private static Boolean receiveJson;

  private static Boolean sendJson;

  private static Boolean plainTextReport;

  private static Boolean systemOutLog;

  private static Boolean notSend;

  // Preload the cached flags once the KV storage is available
  static {
    // If MMKV is not ready at class load these calls cache nothing, so each flag is read again on
    // its next call.
    INSTANCE.isTreadNotSendAsSuccess();
    INSTANCE.isLogReceiveJson();
    INSTANCE.isLogSendJson();
    INSTANCE.isPlainTextReport();
    INSTANCE.isSystemOutLog();
  }

  private APMDebugController() {
  }

  private final boolean isKVUtilUnReady() {
    return !MmkvInitializer.INSTANCE.isInitialized();
  }

  public final boolean isLogReceiveJson() {
    // The cache wins over storage, so a later change to the stored key made outside these setters
    // is not seen after the first load.
    if (receiveJson != null) {
      return receiveJson;
    }
    // Returning false here without caching lets a call made after MMKV init still load the stored
    // value.
    if (isKVUtilUnReady()) {
      return false;
    }
    boolean value = APMKVUtil.INSTANCE.getBoolean("logReceiveJson", false);
    receiveJson = value;
    return value;
  }

  public final boolean isLogSendJson() {
    if (sendJson != null) {
      return sendJson;
    }
    if (isKVUtilUnReady()) {
      return false;
    }
    boolean value = APMKVUtil.INSTANCE.getBoolean("logSendJson", false);
    sendJson = value;
    return value;
  }

  public final boolean isPlainTextReport() {
    if (plainTextReport != null) {
      return plainTextReport;
    }
    if (isKVUtilUnReady()) {
      return false;
    }
    boolean value = APMKVUtil.INSTANCE.getBoolean("plainTextReport", false);
    plainTextReport = value;
    return value;
  }

  public final boolean isSystemOutLog() {
    if (systemOutLog != null) {
      return systemOutLog;
    }
    if (isKVUtilUnReady()) {
      return false;
    }
    boolean value = APMKVUtil.INSTANCE.getBoolean("systemOutLog", false);
    systemOutLog = value;
    return value;
  }

  public final boolean isTreadNotSendAsSuccess() {
    if (notSend != null) {
      return notSend;
    }
    if (isKVUtilUnReady()) {
      return false;
    }
    boolean value = APMKVUtil.INSTANCE.getBoolean("treadNotSendAsSuccess", false);
    notSend = value;
    return value;
  }

  public final void logReceiveJson(boolean value) {
    if (isKVUtilUnReady()) {
      return;
    }
    APMKVUtil.INSTANCE.setBoolean("logReceiveJson", value);
    receiveJson = value;
  }

  public final void logSendJson(boolean value) {
    if (isKVUtilUnReady()) {
      return;
    }
    APMKVUtil.INSTANCE.setBoolean("logSendJson", value);
    sendJson = value;
  }

  public final void plainTextReport(boolean value) {
      // Unlike the other setters this skips the ready check and storage, so the value lasts only
      // for this process.
      plainTextReport = value;
    }

  public final void systemOutLog(boolean value) {
    if (isKVUtilUnReady()) {
      return;
    }
    APMKVUtil.INSTANCE.setBoolean("systemOutLog", value);
    systemOutLog = value;
  }

  public final void treadNotSendAsSuccess(boolean value) {
    if (isKVUtilUnReady()) {
      return;
    }
    APMKVUtil.INSTANCE.setBoolean("treadNotSendAsSuccess", value);
    notSend = value;
  }
}
