/*
 * Assembles an ApmRequestPack for one report by collecting snapshots from process-wide singletons:
 * app package and runtime data, device and OS data, business ids and network state from
 * configuration, plus optional UI state from ActivityLifecycleCatcher. pack() is the single entry
 * point and fixes the order: extension map, context, context timestamp, then app, business,
 * network, platform and UI sections. Subclasses shape the result through packContext(),
 * contextCommonSetting() and the two needPack flags; with none overridden the context is null and
 * the UI section is an empty ApmV2UIInfo. The class holds no fields, so each pack() reads fresh
 * values.
 */
package com.prinevo.infra.apm.internal.data.packer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.blankj.utilcode.util.NetworkUtils;
import com.prinevo.infra.apm.APM;
import com.prinevo.infra.apm.apis.APMExtBizInfoProvider;
import com.prinevo.infra.apm.apis.config.APMInfoConfig;
import com.prinevo.infra.apm.internal.APMEventType;
import com.prinevo.infra.apm.internal.catcher.activity.ActivityLifecycleCatcher;
import com.prinevo.infra.apm.internal.data.model.ApmV2AppInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2BusinessInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2NetInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2Platform;
import com.prinevo.infra.apm.internal.data.model.ApmV2UIInfo;
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext;
import com.prinevo.infra.apm.internal.data.model.info.AppInfo;
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityEntity;
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityEntityWrapper;
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityIdentity;
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityStackItem;
import com.prinevo.infra.apm.internal.data.model.info.sub.ActivityTraceInfo;
import com.prinevo.infra.apm.internal.data.packer.info.ApmV2AppInfoProvider;
import com.prinevo.infra.apm.internal.data.packer.info.ApmV2AppStatusInfoProvider;
import com.prinevo.infra.apm.internal.data.packer.info.ApmV2SingletonInfoProvider;
import com.prinevo.infra.apm.internal.utils.ApmAppUtil;
import com.prinevo.infra.apm.internal.utils.ApmCalcUtil;
import com.prinevo.infra.apm.internal.utils.ApmCalcUtilKt;
import com.prinevo.infra.apm.internal.utils.AppAbiUtil;
import com.prinevo.infra.apm.internal.utils.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.device2.DeviceInfo2;
import app.device2.ModuleRegistry;
import app.device2.ProcessNameResolver;

import request.ApmRequestPack;

import com.blankj.utilcode.util.RomUtils;

import app.checker.ApplicationChecker;
import utils.ValueUtils;

/**
 * T is the context type returned by packContext(); the base class returns null, so only subclasses
 * supply one.
 */
@SuppressLint("PuPuNaming")
public class ApmV2BasePackProvider<T extends ApmV2BaseContext> implements IApmV2PackProvider<T> {
    /**
     * Turns each entry of ActivityLifecycleCatcher's remaining list into an ActivityStackItem,
     * keeping the list's order; null entries are skipped rather than emitted as empty items.
     */
    private final List<ActivityStackItem> getRemainActivities() {
        Boolean resume;
        String id;
        String extInfo;
        ArrayList<ActivityStackItem> stackItems = new ArrayList<>(10);
        for (ActivityEntityWrapper activityEntityWrapper : ActivityLifecycleCatcher.INSTANCE.getRemain()) {
            if (activityEntityWrapper != null) {
                ActivityStackItem activityStackItem = new ActivityStackItem();
                // Each of the three item fields is null when the entity, or the traceInfo or
                // identity it needs, is missing, so a partly filled wrapper still yields an item.
                ActivityEntity activityEntity = activityEntityWrapper.activityEntity;
                if (activityEntity == null) {
                    resume = null;
                } else {
                    ActivityTraceInfo activityTraceInfo = activityEntity.traceInfo;
                    if (activityTraceInfo == null) {
                        resume = null;
                    } else {
                        // Autoboxed here so the item can carry null for an unknown resume state.
                        resume = activityTraceInfo.resume;
                    }
                }
                activityStackItem.setResume(resume);
                ActivityEntity activityEntity2 = activityEntityWrapper.activityEntity;
                if (activityEntity2 == null) {
                    id = null;
                } else {
                    ActivityIdentity activityIdentity = activityEntity2.identity;
                    if (activityIdentity == null) {
                        id = null;
                    } else {
                        id = activityIdentity.getId();
                    }
                }
                activityStackItem.setName(id);
                extInfo = null;
                ActivityEntity activityEntity3 = activityEntityWrapper.activityEntity;
                if (activityEntity3 != null) {
                    ActivityIdentity activityIdentity2 = activityEntity3.identity;
                    if (activityIdentity2 != null) {
                        extInfo = activityIdentity2.getExtInfo();
                    }
                }
                activityStackItem.setExtInfo(extInfo);
                stackItems.add(activityStackItem);
            }
        }
        return stackItems;
    }

    /**
     * Returns the resumed activity's code file, or "NotExist" when there is no resumed activity,
     * no identity, or a null code file, so the page value is never null.
     */
    private final String getResumeActivity() {
        ActivityEntity resumeActivity = ActivityLifecycleCatcher.INSTANCE.getResumeActivity();
        String codeFile = null;
        if (resumeActivity != null) {
            ActivityIdentity activityIdentity = resumeActivity.identity;
            if (activityIdentity != null) {
                codeFile = activityIdentity.getCodeFile();
            }
            if (codeFile != null) {
                return codeFile;
            }
            return "NotExist";
        }
        return "NotExist";
    }

    /**
     * Copies fields from ApmV2AppInfoProvider's AppInfo, calling getInfo() again for each field;
     * if it returns null, each such field is set to null while the runtime fields below are still
     * filled.
     */
    private final ApmV2AppInfo packAppInfo() {
        String name;
        String verName;
        String pkgChannel;
        String pkgBuildType;
        String pkgBuildOp;
        String tinkerBase;
        String tinkerPatch;
        ApmV2AppInfo apmV2AppInfo = new ApmV2AppInfo();
        ApmV2AppInfoProvider apmV2AppInfoProvider = ApmV2AppInfoProvider.INSTANCE;
        AppInfo info = apmV2AppInfoProvider.getInfo();
        if (info == null) {
            name = null;
        } else {
            name = info.getPackageName();
        }
        apmV2AppInfo.setName(name);
        AppInfo info2 = apmV2AppInfoProvider.getInfo();
        if (info2 == null) {
            verName = null;
        } else {
            verName = info2.getAppVersionName();
        }
        apmV2AppInfo.setVerName(verName);
        // A configured unified version code wins over the package version code
        String unifiedVerCode = APMInfoConfig.INSTANCE.getUnifiedVerCode();
        // Fallback is the package version code as a decimal string, e.g. 120 becomes "120"; it is
        // null when no AppInfo is available.
        if (unifiedVerCode == null) {
            AppInfo info3 = apmV2AppInfoProvider.getInfo();
            if (info3 == null) {
                unifiedVerCode = null;
            } else {
                unifiedVerCode = Integer.valueOf(info3.getAppVersionCode()).toString();
            }
        }
        apmV2AppInfo.setUnifiedVerCode(unifiedVerCode);
        AppInfo info4 = apmV2AppInfoProvider.getInfo();
        if (info4 == null) {
            pkgChannel = null;
        } else {
            pkgChannel = info4.getChannel();
        }
        apmV2AppInfo.setPkgChannel(pkgChannel);
        AppInfo info5 = apmV2AppInfoProvider.getInfo();
        if (info5 == null) {
            pkgBuildType = null;
        } else {
            pkgBuildType = info5.getBuildType();
        }
        apmV2AppInfo.setPkgBuildType(pkgBuildType);
        AppInfo info6 = apmV2AppInfoProvider.getInfo();
        if (info6 == null) {
            pkgBuildOp = null;
        } else {
            pkgBuildOp = info6.getBuildOp();
        }
        apmV2AppInfo.setPkgBuildOp(pkgBuildOp);
        apmV2AppInfo.setPkgDebug(APM.mainConfig.isDebug());
        apmV2AppInfo.setCpuAbi(DeviceUtil.INSTANCE.getABIs());
        AppInfo info7 = apmV2AppInfoProvider.getInfo();
        if (info7 == null) {
            tinkerBase = null;
        } else {
            tinkerBase = info7.getBaseTinkerId();
        }
        apmV2AppInfo.setTinkerBase(tinkerBase);
        AppInfo info8 = apmV2AppInfoProvider.getInfo();
        if (info8 == null) {
            tinkerPatch = null;
        } else {
            tinkerPatch = info8.getPatchTinkerId();
        }
        apmV2AppInfo.setTinkerPatch(tinkerPatch);
        ApmV2SingletonInfoProvider apmV2SingletonInfoProvider = ApmV2SingletonInfoProvider.INSTANCE;
        apmV2AppInfo.setRunBootId(apmV2SingletonInfoProvider.getBootId());
        apmV2AppInfo.setRunMaxMem(ApmCalcUtilKt.kbToMb(apmV2SingletonInfoProvider.getAppRunMaxMem()));
        Debug.MemoryInfo memoryInfo = ApplicationChecker.INSTANCE.memoryInfo(APM.getApplication());
        // Total PSS comes from Debug.MemoryInfo in kilobytes; a null MemoryInfo becomes 0 through
        // orZero before conversion, so this field is always filled.
        apmV2AppInfo.setRunUseMem(ApmCalcUtilKt.kbToMb(ValueUtils.orZero(memoryInfo == null ? null : Integer.valueOf(memoryInfo.getTotalPss()))));
        // getInfo() is dereferenced with no null check, so the status provider must always hold an
        // AppStatusInfo or pack() throws.
        apmV2AppInfo.setRunTimeLen(ApmV2AppStatusInfoProvider.INSTANCE.getInfo().getRunningTimeLength());
        apmV2AppInfo.setProcess64Bit(ApmAppUtil.INSTANCE.isProcess64Bit());
        apmV2AppInfo.setPkgAbiType(AppAbiUtil.INSTANCE.getPkgAbiType(APM.getApplication()));
        apmV2AppInfo.setProcessName(ProcessNameResolver.INSTANCE.getProcessName(APM.getApplication()));
        return apmV2AppInfo;
    }

    /**
     * Describes the device and OS; where a configured value exists it wins over the detected one,
     * as for the device id.
     */
    private final ApmV2Platform packPlatform() {
        String s;
        ApmV2Platform apmV2Platform = new ApmV2Platform();
        APMInfoConfig infoConfig = APMInfoConfig.INSTANCE;
        String deviceId = infoConfig.getDeviceId();
        // A null configured id falls back to DeviceInfo2's id for the application.
        if (deviceId == null) {
            s = DeviceInfo2.INSTANCE.getDeviceId(APM.getApplication());
        } else {
            s = deviceId;
        }
        apmV2Platform.setDeviceId(s);
        apmV2Platform.setOsVersion(Build.VERSION.RELEASE);
        apmV2Platform.setApiLevel(Build.VERSION.SDK_INT);
        apmV2Platform.setRomName(RomUtils.getRomInfo().getName());
        apmV2Platform.setRomVer(RomUtils.getRomInfo().getVersion());
        apmV2Platform.setOaid(infoConfig.getMsaOAID());
        apmV2Platform.setModel(Build.MODEL);
        apmV2Platform.setBrand(Build.BRAND);
        apmV2Platform.setManufacturer(Build.MANUFACTURER);
        apmV2Platform.setRoot(DeviceUtil.INSTANCE.isRoot(APM.getApplication()));
        DeviceInfo2 deviceInfo2 = DeviceInfo2.INSTANCE;
        apmV2Platform.setMac(deviceInfo2.getMacAddress4(APM.getApplication()));
        // Only Huawei devices get this field, as "harmony:true" or "harmony:false"; on others it
        // stays unset.
        if (deviceInfo2.isHuawei()) {
            apmV2Platform.setSystemEvolution("harmony:" + deviceInfo2.isHarmony(APM.getApplication()));
        }
        File file = Environment.getExternalStorageDirectory();
        // StatFs can fail on an unavailable path; any Throwable skips the SD fields, and if the
        // second call fails after the first, sdUse is set without sdMax.
        try {
            StatFs statFs = new StatFs(file.getPath());
            // Used space is total minus available, e.g. 64 GB total with 20 GB free gives 44 GB
            // before formatFileSize2GB.
            apmV2Platform.setSdUse(ApmCalcUtil.INSTANCE.formatFileSize2GB(statFs.getTotalBytes() - statFs.getAvailableBytes()));
            apmV2Platform.setSdMax(ApmCalcUtil.INSTANCE.formatFileSize2GB(statFs.getTotalBytes()));
        } catch (Throwable unused) {
        }
        apmV2Platform.setRam(ApmCalcUtilKt.kbToMb(ApmV2SingletonInfoProvider.INSTANCE.getDeviceTotalRam()));
        String simCardOperator = null;
        // Operator lookup failures are swallowed and leave the SIM operator null rather than
        // failing the whole pack.
        try {
            simCardOperator = NetworkUtils.getNetworkOperatorName();
        } catch (Exception unused) {
        }
        apmV2Platform.setSimCardOperator(simCardOperator);
        apmV2Platform.setPreferAbi(deviceInfo2.getSerial());
        apmV2Platform.setDeviceLevel(deviceInfo2.getStorageInfo(APM.getApplication()));
        return apmV2Platform;
    }

    /**
     * Lightweight UI section with only the foreground flag, taken from runOnResume.
     */
    private final ApmV2UIInfo packSimpleUIInfo() {
        ApmV2UIInfo apmV2UIInfo = new ApmV2UIInfo();
        apmV2UIInfo.setRunForeground(ApmV2AppStatusInfoProvider.INSTANCE.getInfo().getRunOnResume());
        return apmV2UIInfo;
    }

    /**
     * Full UI section: the foreground flag, the current page from getResumeActivity() and the page
     * stack built from getRemainActivities().
     */
    private final ApmV2UIInfo packUIInfo() {
        ApmV2UIInfo apmV2UIInfo = new ApmV2UIInfo();
        apmV2UIInfo.setRunForeground(ApmV2AppStatusInfoProvider.INSTANCE.getInfo().getRunOnResume());
        apmV2UIInfo.setPage(getResumeActivity());
        List<ActivityStackItem> remainActivities = getRemainActivities();
        List<String> pageStack = new ArrayList<>();
        for (ActivityStackItem activityStackItem : remainActivities) {
            // The stack is sent as strings, one per item via ActivityStackItem.toString(), in the
            // same order.
            pageStack.add(activityStackItem.toString());
        }
        apmV2UIInfo.setPageStack(pageStack);
        return apmV2UIInfo;
    }

    /**
     * Hook that pack() runs on the context right after packContext(); the default stamps the
     * ModuleRegistry time and does nothing for a null context. An override drops this stamping
     * unless it calls super.
     */
    public void contextCommonSetting(ApmV2BaseContext apmV2BaseContext) {
        if (apmV2BaseContext != null) {
            apmV2BaseContext.setTimestamp(ModuleRegistry.instance.currentTime());
        }
    }

    /**
     * Hook for subclasses; it is checked only when needPackUIInfo() is false, and true yields
     * packSimpleUIInfo().
     */
    public boolean needPackSimpleUIInfo() {
        return false;
    }

    /**
     * Hook for subclasses; true makes pack() build the full UI section and takes precedence over
     * needPackSimpleUIInfo().
     */
    public boolean needPackUIInfo() {
        return false;
    }

    /**
     * Builds every section fresh on each call; the context is made and timestamped before the
     * other sections are read, so its timestamp comes before their snapshots.
     */
    @Override // IApmV2PackProvider
    public ApmRequestPack<T> pack() {
        ApmRequestPack<T> apmRequestPack = new ApmRequestPack<>();
        apmRequestPack.setExtBizInfo(packExtBizInfo());
        apmRequestPack.setContext(packContext());
        ApmV2BaseContext context = apmRequestPack.getContext();
        // T always extends ApmV2BaseContext, so this test only catches a null context, which stays
        // null and is skipped by contextCommonSetting().
        if (!(context instanceof ApmV2BaseContext)) {
            context = null;
        }
        contextCommonSetting(context);
        apmRequestPack.setAppInfo(packAppInfo());
        apmRequestPack.setBusinessInfo(packBusinessInfo());
        apmRequestPack.setNetInfo(packNetInfo());
        apmRequestPack.setPlatform(packPlatform());
        // The full section wins, then the simple one; with both hooks false the pack still carries
        // an empty ApmV2UIInfo rather than null.
        ApmV2UIInfo uiInfo = needPackUIInfo() ? packUIInfo() : needPackSimpleUIInfo() ? packSimpleUIInfo() : new ApmV2UIInfo();
        apmRequestPack.setUIInfo(uiInfo);
        return apmRequestPack;
    }

    /**
     * Business ids come straight from APMInfoConfig with no fallback, so unset config values pass
     * through unchanged.
     */
    protected final ApmV2BusinessInfo packBusinessInfo() {
        ApmV2BusinessInfo apmV2BusinessInfo = new ApmV2BusinessInfo();
        APMInfoConfig infoConfig = APMInfoConfig.INSTANCE;
        apmV2BusinessInfo.setPlaceId(infoConfig.getPlaceId());
        apmV2BusinessInfo.setPlaceZip(infoConfig.getPlaceZip());
        apmV2BusinessInfo.setStoreId(infoConfig.getStoreId());
        return apmV2BusinessInfo;
    }

    /**
     * Subclass hook for the typed context; the default null leaves the pack without a context and
     * skips the timestamp.
     */
    public T packContext() {
        return null;
    }

    /**
     * Copies the DEFAULT event type's provider map into a ConcurrentHashMap; returns null when
     * there is no provider or the provider returns null.
     */
    public final Map<String, String> packExtBizInfo() {
        Map<String, String> provideExtBizInfo;
        APMExtBizInfoProvider provider = APMEventType.DEFAULT.getProvider();
        ConcurrentHashMap<String, String> concurrentHashMap = null;
        if (provider == null) {
            provideExtBizInfo = null;
        } else {
            provideExtBizInfo = provider.provideExtBizInfo();
        }
        if (provideExtBizInfo != null) {
            // ConcurrentHashMap rejects null keys and values, so a provided map containing either
            // makes this copy throw NullPointerException.
            concurrentHashMap = new ConcurrentHashMap<>(provideExtBizInfo);
        }
        return concurrentHashMap;
    }

    /**
     * A configured operator name wins. Otherwise it is "wifi" on Wi-Fi and NetworkUtils.getNetworkOperatorName() on
     * other networks. Exceptions are printed and leave the operator null.
     */
    protected final ApmV2NetInfo packNetInfo() {
        ApmV2NetInfo apmV2NetInfo = new ApmV2NetInfo();
        apmV2NetInfo.setConnected(NetworkUtils.isConnected());
        apmV2NetInfo.setOperator(APMInfoConfig.INSTANCE.getNetOperatorName());
        if (apmV2NetInfo.getOperator() == null) {
            try {
                APM apm = APM.INSTANCE;
                apmV2NetInfo.setOperator(NetworkUtils.NetworkType.NETWORK_WIFI == NetworkUtils.getNetworkType() ? "wifi" : NetworkUtils.getNetworkOperatorName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The network type comes only from configuration, with no detected fallback, unlike the
        // operator.
        apmV2NetInfo.setType(APMInfoConfig.INSTANCE.getNetType());
        return apmV2NetInfo;
    }
}
