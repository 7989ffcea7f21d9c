/*
 * Gson model of React Native runtime details for an APM report, each field mapped to an
 * rn_-prefixed JSON key. Every field but initState is a reference type, so an absent key leaves it
 * null; initState is a primitive int and reads 0 instead. Getters and setters copy references
 * only, with getExtInfo casting the wildcard map to Map<String, Object>.
 */
package com.prinevo.infra.apm.apis.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class APMReactNativeInfo {

  @SerializedName("rn_ext_info")
  private Map<String, ?> extInfo;

  @SerializedName("rn_hot_update_type")
  private String hotUpdateType;

  /**
   * Being a primitive, this can never hold null, so a missing key and an explicit 0 look the same
   * to callers.
   */
  @SerializedName("rn_init_state")
  private int initState;

  /**
   * Boxed Boolean: isReloadBundle() may return null, and unboxing it at a call site then throws
   * NullPointerException.
   */
  @SerializedName("rn_is_reload_bundle")
  private Boolean isReloadBundle;

  @SerializedName("rn_js_bundle_file_path")
  private String jsBundleFilePath;

  @SerializedName("rn_js_bundle_file_size")
  private Long jsBundleFileSize;

  @SerializedName("rn_js_bundle_package_commit_id")
  private String jsBundlePackageCommitId;

  @SerializedName("rn_load_bundle_state")
  private Integer jsBundleState;

  @SerializedName("rn_js_engine")
  private String jsEngine;

  /**
   * The cast returns the same map instance, so changes made through the returned map show up in
   * this object and in its serialized output.
   */
  public final Map<String, Object> getExtInfo() {
    return (Map<String, Object>) extInfo;
  }

  public final String getHotUpdateType() {
    return hotUpdateType;
  }

  public final int getInitState() {
    return initState;
  }

  public final String getJsBundleFilePath() {
    return jsBundleFilePath;
  }

  public final Long getJsBundleFileSize() {
    return jsBundleFileSize;
  }

  public final String getJsBundlePackageCommitId() {
    return jsBundlePackageCommitId;
  }

  public final Integer getJsBundleState() {
    return jsBundleState;
  }

  public final String getJsEngine() {
    return jsEngine;
  }

  public final Boolean isReloadBundle() {
    return isReloadBundle;
  }

  public final void setExtInfo(Map<String, ?> extInfo) {
    this.extInfo = extInfo;
  }

  public final void setHotUpdateType(String hotUpdateType) {
    this.hotUpdateType = hotUpdateType;
  }

  public final void setInitState(int initState) {
    this.initState = initState;
  }

  public final void setJsBundleFilePath(String jsBundleFilePath) {
    this.jsBundleFilePath = jsBundleFilePath;
  }

  public final void setJsBundleFileSize(Long jsBundleFileSize) {
    this.jsBundleFileSize = jsBundleFileSize;
  }

  public final void setJsBundlePackageCommitId(String jsBundlePackageCommitId) {
    this.jsBundlePackageCommitId = jsBundlePackageCommitId;
  }

  public final void setJsBundleState(Integer jsBundleState) {
    this.jsBundleState = jsBundleState;
  }

  public final void setJsEngine(String jsEngine) {
    this.jsEngine = jsEngine;
  }

  public final void setReloadBundle(Boolean reloadBundle) {
    isReloadBundle = reloadBundle;
  }
}
