package request;

import com.google.gson.annotations.SerializedName;
import com.prinevo.infra.apm.internal.data.model.ApmV2AppInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2BusinessInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2NetInfo;
import com.prinevo.infra.apm.internal.data.model.ApmV2Platform;
import com.prinevo.infra.apm.internal.data.model.ApmV2UIInfo;
import com.prinevo.infra.apm.internal.data.model.context.ApmV2BaseContext;

import java.util.Map;
import java.util.UUID;

/**
 * The payload every APM event is packed into: the common app, platform, net, business and UI
 * sections plus the event's context. app_id, report_id and when are filled at send time.
 */
public final class ApmRequestPack<T extends ApmV2BaseContext> {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("who")
    private String who;

    @SerializedName("report_id")
    private String reportId;

    @SerializedName("what")
    private String what;

    @SerializedName("when")
    private Long when;

    @SerializedName("context")
    private T context;

    @SerializedName("platform")
    private ApmV2Platform platform;

    @SerializedName("app")
    private ApmV2AppInfo appInfo;

    @SerializedName("biz")
    private ApmV2BusinessInfo businessInfo;

    @SerializedName("net")
    private ApmV2NetInfo netInfo;

    @SerializedName("ui")
    private ApmV2UIInfo UIInfo;

    @SerializedName("ext_biz_info")
    private Map<String, String> extBizInfo;

    public String getAppId() { return appId; }

    public String getWho() { return who; }

    public String getReportId() { return reportId; }

    public String getWhat() { return what; }

    public Long getWhen() { return when; }

    public T getContext() { return context; }

    public void setContext(T context) { this.context = context; }

    public ApmV2Platform getPlatform() { return platform; }

    public void setPlatform(ApmV2Platform platform) { this.platform = platform; }

    public ApmV2AppInfo getAppInfo() { return appInfo; }

    public void setAppInfo(ApmV2AppInfo appInfo) { this.appInfo = appInfo; }

    public ApmV2BusinessInfo getBusinessInfo() { return businessInfo; }

    public void setBusinessInfo(ApmV2BusinessInfo businessInfo) { this.businessInfo = businessInfo; }

    public ApmV2NetInfo getNetInfo() { return netInfo; }

    public void setNetInfo(ApmV2NetInfo netInfo) { this.netInfo = netInfo; }

    public ApmV2UIInfo getUIInfo() { return UIInfo; }

    public void setUIInfo(ApmV2UIInfo UIInfo) { this.UIInfo = UIInfo; }

    public Map<String, String> getExtBizInfo() { return extBizInfo; }

    public void setExtBizInfo(Map<String, String> extBizInfo) { this.extBizInfo = extBizInfo; }

    public ApmRequestPack<T> withWhat(String what) {
        this.what = what;
        return this;
    }

    /**
     * Gives the pack its identity when it is sent: a new report id, the app id, the device and
     * the send time; the event time stays when it was set.
     */
    public ApmRequestPack<T> withSendSetting(String appId, String who, long when) {
        this.reportId = UUID.randomUUID().toString();
        this.appId = appId;
        this.who = who;
        if (this.when == null) {
            this.when = when;
        }
        return this;
    }
}
