/*
 * Holds the fields every uploaded APM record shares: model version, event and upload times,
 * package build data, run state, device identity and storage, network state, system version and
 * user ids. Each subclass model adds its own keys, and Gson writes them all into one flat JSON
 * object, so a key declared here must not be redeclared in a subclass. Accessors are plain field
 * reads and writes with no validation. Under Gson's default settings, primitive fields are always
 * written, even at 0 or false, while null Strings are dropped.
 */
package com.prinevo.apm.model;

import com.google.gson.annotations.SerializedName;

/**
 * 将GSON序列化后 Upload 数据模型，公共部分
 * 序列化key中间用_分隔
 */
public class BaseApmInfo extends AbstractApmInfo {

    /**
     * 数据模型版本
     */
    @SerializedName("apm_ver")
    private int apmVer;

    /**
     * 原始事件时间戳
     */
    @SerializedName("apm_event_time")
    private long apmEventTime;

    /**
     * 原始Upload时间戳
     */
    @SerializedName("apm_upload_time")
    private long apmUploadTime;

    /**
     * app_pkg_base_tinker
     */
    @SerializedName("app_pkg_base_tinker")
    private String appPkgBaseTinker;

    /**
     * app_pkg_patch_tinker
     */
    @SerializedName("app_pkg_patch_tinker")
    private String appPkgPatchTinker;

    /**
     * app_pkg_build_type
     */
    @SerializedName("app_pkg_build_type")
    private String appPkgBuildType;

    /**
     * app_pkg_channel
     */
    @SerializedName("app_pkg_channel")
    private String appPkgChannel;

    /**
     * app_pkg_cpu_abi
     */
    @SerializedName("app_pkg_cpu_abi")
    private String appPkgCpuAbi;

    /**
     * app_pkg_debug
     */
    @SerializedName("app_pkg_debug")
    private boolean appPkgDebug;

    /**
     * app_pkg_name
     */
    @SerializedName("app_pkg_name")
    private String appPkgName;

    /**
     * app_pkg_ver_code
     */
    @SerializedName("app_pkg_ver_code")
    private int appPkgVerCode;

    /**
     * app_pkg_unified_ver_code
     */
    @SerializedName("app_pkg_unified_ver_code")
    private long appPkgUnifiedVerCode;

    /**
     * app_pkg_ver_name
     */
    @SerializedName("app_pkg_ver_name")
    private String appPkgVerName;

    /**
     * app_run_boot_id
     */
    @SerializedName("app_run_boot_id")
    private String bootId;

    /**
     * app_run_foreground
     */
    @SerializedName("app_run_foreground")
    private boolean foreground;

    /**
     * app_run_max_mem
     */
    @SerializedName("app_run_max_mem")
    private int maxMem;

    /**
     * app_run_memory
     */
    @SerializedName("app_run_memory")
    private double memory;

    /**
     * app_run_time_len
     */
    @SerializedName("app_run_time_len")
    private long runTime;

    /**
     * device_info_ram
     */
    @SerializedName("device_info_ram")
    private int deviceInfoRam;

    /**
     * device_info_manufacturer
     */
    @SerializedName("device_info_manufacturer")
    private String deviceInfoManufacturer;

    /**
     * device_info_model
     */
    @SerializedName("device_info_model")
    private String deviceInfoModel;

    /**
     * device_info_android_id
     */
    @SerializedName("device_info_android_id")
    private String deviceInfoAndroidId;

    /**
     * device_info_oaid
     */
    @SerializedName("device_info_oaid")
    private String deviceInfoOaid;

    /**
     * device_info_mac_addr
     */
    @SerializedName("device_info_mac_addr")
    private String deviceInfoMacAddr;

    /**
     * device_info_cpu_abi
     */
    @SerializedName("device_info_cpu_abi")
    private String deviceInfoCpuAbi;

    /**
     * device_info_id
     */
    @SerializedName("device_info_id")
    private String deviceInfoId;

    /**
     * device_info_sd_use
     */
    @SerializedName("device_info_sd_use")
    private String deviceInfoSdUse;

    /**
     * device_info_space_use
     */
    @SerializedName("device_info_space_use")
    private String deviceInfoSpaceUse;

    /**
     * net_connected
     */
    @SerializedName("net_connected")
    private boolean netConnected;

    /**
     * net_type
     */
    @SerializedName("net_type")
    private String netType;

    /**
     * net_operator
     */
    @SerializedName("net_operator")
    private String netOperator;

    /**
     * net_wifi_connected
     */
    @SerializedName("net_wifi_connected")
    private boolean wifiConnected;

    /**
     * sys_rom_name
     */
    @SerializedName("sys_rom_name")
    private String sysRomName;

    /**
     * sys_root
     */
    @SerializedName("sys_root")
    private boolean sysRoot;

    /**
     * sys_rom_ver
     */
    @SerializedName("sys_rom_ver")
    private String sysRomVer;

    /**
     * sys_ver_name
     */
    @SerializedName("sys_ver_name")
    private String sysVerName;

    /**
     * sys_ver_int
     */
    @SerializedName("sys_ver_int")
    private int sysVerInt;

    /**
     * user_id
     */
    @SerializedName("user_id")
    private String userId;

    /**
     * user_id_bugly
     */
    @SerializedName("user_id_bugly")
    private String userIdBugly;

    /**
     * Nothing here checks that the upload time is not earlier than the event time, and both start
     * at 0.
     */
    public long getApmEventTime() {
        return apmEventTime;
    }

    public long getApmUploadTime() {
        return apmUploadTime;
    }

    /**
     * apmVer starts at 0 and is never set automatically, so a record built without setApmVer
     * uploads apm_ver as 0.
     */
    public int getApmVer() {
        return apmVer;
    }

    public String getAppPkgBaseTinker() {
        return appPkgBaseTinker;
    }

    /**
     * Build type and the debug flag are stored separately, and nothing here derives one from the
     * other.
     */
    public String getAppPkgBuildType() {
        return appPkgBuildType;
    }

    public String getAppPkgChannel() {
        return appPkgChannel;
    }

    /**
     * The package ABI and the device ABI are kept in separate fields and are compared nowhere in
     * this class.
     */
    public String getAppPkgCpuAbi() {
        return appPkgCpuAbi;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public String getAppPkgPatchTinker() {
        return appPkgPatchTinker;
    }

    /**
     * The unified version code is a long while appPkgVerCode is an int, so a code above 2147483647
     * fits only here. The two are set independently and are not kept in step.
     */
    public long getAppPkgUnifiedVerCode() {
        return appPkgUnifiedVerCode;
    }

    public int getAppPkgVerCode() {
        return appPkgVerCode;
    }

    public String getAppPkgVerName() {
        return appPkgVerName;
    }

    /**
     * Field and key names differ for the run-state fields: bootId is written as app_run_boot_id,
     * foreground, maxMem and memory likewise gain the app_run_ prefix, and runTime becomes
     * app_run_time_len.
     */
    public String getBootId() {
        return bootId;
    }

    /**
     * Each device identifier is an independent nullable String. A missing one is simply absent
     * from the JSON under Gson's default settings, rather than sent as an empty value.
     */
    public String getDeviceInfoAndroidId() {
        return deviceInfoAndroidId;
    }

    public String getDeviceInfoCpuAbi() {
        return deviceInfoCpuAbi;
    }

    public String getDeviceInfoId() {
        return deviceInfoId;
    }

    public String getDeviceInfoMacAddr() {
        return deviceInfoMacAddr;
    }

    public String getDeviceInfoManufacturer() {
        return deviceInfoManufacturer;
    }

    public String getDeviceInfoModel() {
        return deviceInfoModel;
    }

    public String getDeviceInfoOaid() {
        return deviceInfoOaid;
    }

    /**
     * RAM and maxMem are ints while memory is a double. No unit conversion happens here; values
     * are stored exactly as passed in.
     */
    public int getDeviceInfoRam() {
        return deviceInfoRam;
    }

    /**
     * Storage use is kept as free-form Strings rather than numbers, so any formatting comes from
     * the caller and the JSON carries it as text.
     */
    public String getDeviceInfoSdUse() {
        return deviceInfoSdUse;
    }

    public String getDeviceInfoSpaceUse() {
        return deviceInfoSpaceUse;
    }

    public int getMaxMem() {
        return maxMem;
    }

    public double getMemory() {
        return memory;
    }

    /**
     * netType and netOperator are free text, and the class defines no allowed set of values.
     */
    public String getNetOperator() {
        return netOperator;
    }

    public String getNetType() {
        return netType;
    }

    public long getRunTime() {
        return runTime;
    }

    public String getSysRomName() {
        return sysRomName;
    }

    public String getSysRomVer() {
        return sysRomVer;
    }

    /**
     * sysVerInt and sysVerName are set separately, so nothing keeps the numeric and named system
     * versions consistent.
     */
    public int getSysVerInt() {
        return sysVerInt;
    }

    public String getSysVerName() {
        return sysVerName;
    }

    /**
     * userId is a plain String with no format rule; null leaves user_id out of the upload under
     * Gson's defaults.
     */
    public String getUserId() {
        return userId;
    }

    public String getUserIdBugly() {
        return userIdBugly;
    }

    /**
     * Boolean getters use the is prefix, but Gson reads the fields, so the JSON keys stay
     * app_pkg_debug, app_run_foreground, net_connected, sys_root and net_wifi_connected. An unset
     * flag uploads as false.
     */
    public boolean isAppPkgDebug() {
        return appPkgDebug;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isNetConnected() {
        return netConnected;
    }

    public boolean isSysRoot() {
        return sysRoot;
    }

    /**
     * wifiConnected and netConnected are independent flags, and nothing stops wifi being true
     * while net is false.
     */
    public boolean isWifiConnected() {
        return wifiConnected;
    }

    /**
     * Takes the raw long as given, with no range or clock check.
     */
    public void setApmEventTime(long apmEventTime) {
        this.apmEventTime = apmEventTime;
    }

    public void setApmUploadTime(long apmUploadTime) {
        this.apmUploadTime = apmUploadTime;
    }

    public void setApmVer(int apmVer) {
        this.apmVer = apmVer;
    }

    public void setAppPkgBaseTinker(String appPkgBaseTinker) {
        this.appPkgBaseTinker = appPkgBaseTinker;
    }

    public void setAppPkgBuildType(String appPkgBuildType) {
        this.appPkgBuildType = appPkgBuildType;
    }

    public void setAppPkgChannel(String appPkgChannel) {
        this.appPkgChannel = appPkgChannel;
    }

    public void setAppPkgCpuAbi(String appPkgCpuAbi) {
        this.appPkgCpuAbi = appPkgCpuAbi;
    }

    public void setAppPkgDebug(boolean appPkgDebug) {
        this.appPkgDebug = appPkgDebug;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public void setAppPkgPatchTinker(String appPkgPatchTinker) {
        this.appPkgPatchTinker = appPkgPatchTinker;
    }

    /**
     * An int version code widens into this long parameter implicitly, so passing appPkgVerCode
     * here compiles without a cast.
     */
    public void setAppPkgUnifiedVerCode(long appPkgUnifiedVerCode) {
        this.appPkgUnifiedVerCode = appPkgUnifiedVerCode;
    }

    public void setAppPkgVerCode(int appPkgVerCode) {
        this.appPkgVerCode = appPkgVerCode;
    }

    public void setAppPkgVerName(String appPkgVerName) {
        this.appPkgVerName = appPkgVerName;
    }

    public void setBootId(String bootId) {
        this.bootId = bootId;
    }

    public void setDeviceInfoAndroidId(String deviceInfoAndroidId) {
        this.deviceInfoAndroidId = deviceInfoAndroidId;
    }

    public void setDeviceInfoCpuAbi(String deviceInfoCpuAbi) {
        this.deviceInfoCpuAbi = deviceInfoCpuAbi;
    }

    public void setDeviceInfoId(String deviceInfoId) {
        this.deviceInfoId = deviceInfoId;
    }

    public void setDeviceInfoMacAddr(String deviceInfoMacAddr) {
        this.deviceInfoMacAddr = deviceInfoMacAddr;
    }

    public void setDeviceInfoManufacturer(String deviceInfoManufacturer) {
        this.deviceInfoManufacturer = deviceInfoManufacturer;
    }

    public void setDeviceInfoModel(String deviceInfoModel) {
        this.deviceInfoModel = deviceInfoModel;
    }

    public void setDeviceInfoOaid(String deviceInfoOaid) {
        this.deviceInfoOaid = deviceInfoOaid;
    }

    public void setDeviceInfoRam(int deviceInfoRam) {
        this.deviceInfoRam = deviceInfoRam;
    }

    public void setDeviceInfoSdUse(String deviceInfoSdUse) {
        this.deviceInfoSdUse = deviceInfoSdUse;
    }

    public void setDeviceInfoSpaceUse(String deviceInfoSpaceUse) {
        this.deviceInfoSpaceUse = deviceInfoSpaceUse;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setMaxMem(int maxMem) {
        this.maxMem = maxMem;
    }

    /**
     * Memory is the only floating-point field, so it serialises with a decimal point, for example
     * 12.0 rather than 12.
     */
    public void setMemory(double memory) {
        this.memory = memory;
    }

    public void setNetConnected(boolean netConnected) {
        this.netConnected = netConnected;
    }

    public void setNetOperator(String netOperator) {
        this.netOperator = netOperator;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    /**
     * runTime is a long, so large run lengths do not overflow as they could in an int field.
     */
    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    public void setSysRomName(String sysRomName) {
        this.sysRomName = sysRomName;
    }

    public void setSysRomVer(String sysRomVer) {
        this.sysRomVer = sysRomVer;
    }

    /**
     * sysRoot defaults to false, so an unknown root state uploads the same as a non-rooted device.
     */
    public void setSysRoot(boolean sysRoot) {
        this.sysRoot = sysRoot;
    }

    public void setSysVerInt(int sysVerInt) {
        this.sysVerInt = sysVerInt;
    }

    public void setSysVerName(String sysVerName) {
        this.sysVerName = sysVerName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIdBugly(String userIdBugly) {
        this.userIdBugly = userIdBugly;
    }

    /**
     * Setters return nothing, so they cannot be chained, and each call overwrites the previous
     * value without any check.
     */
    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }
}
