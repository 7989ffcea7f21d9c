/*
 * Process-wide singleton that holds the group-to-URL map, the fixed-header provider and the HTTPS
 * trust settings. The init overloads all end in the three-argument form, which replaces all three
 * fields together. The base URL lives in the map under KEY_BASE_URL_GROUP, and the group methods
 * edit that map. Static helpers read the "group" header from a request and swap a URL's host.
 */
package com.prinevo.adk.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import y8.Request;

public class HttpManager {

    /**
     * 请求头中的 Group key
     */
    public static final String GROUP_NAME = "group";
    /**
     * 表示 group 中存放的 Map 中的 Value 所表示的 url 要推到 base_url 中去
     */
    public static final String KEY_BASE_URL_GROUP = "key_base_url_group";
    /**
     * 表示该请求 没有标记
     */
    public static final String IDENTIFICATION_IGNORE = "#url_ignore";

    //一：构建服务器url组。url一般不会变动，域名可能多个.与baseURL一起使用
    @Nullable
    public Map<String, String> sServerUrlGroup;

    //内容为固定值的请求头。
    public IHttpHeaderTool sHttpHeaderTool;

    //二：创建证书
    public HttpsTrust sHttpsTrust;


    private HttpManager() {
    }

    public static final HttpManager getInstance() {
        return HttpManager.HttpManagerHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once.
     */
    private static class HttpManagerHolder {
        private static final HttpManager INSTANCE = new HttpManager();
    }

    public HttpManager clearGroup() {
        if (sServerUrlGroup != null) {
            sServerUrlGroup.clear();
        }
        return this;
    }

    public HttpManager removeUrlGroup(String groupKey) {
        if (sServerUrlGroup != null) {
            sServerUrlGroup.remove(groupKey);
        }
        return this;
    }

    /**
     * Creates the map lazily, so this works even before any init call.
     */
    public HttpManager addUrlGroup(String groupKey, String url) {
        if (sServerUrlGroup == null) {
            sServerUrlGroup = new HashMap<>();
        }
        sServerUrlGroup.put(groupKey, url);
        return this;
    }


    public HttpManager init(@NonNull String baseUrl, @Nullable IHttpHeaderTool httpMethod) {
        Map<String, String> serverUrlGroup = new HashMap<>();
        serverUrlGroup.put(KEY_BASE_URL_GROUP, baseUrl);
        return init(serverUrlGroup, null, httpMethod);
    }

    /**
     * Starts with an empty map, so getBaseUrl returns null until a base entry is added.
     */
    public HttpManager init(IHttpHeaderTool httpMethod) {
        return init(new HashMap<>(), null, httpMethod);
    }

    public HttpManager init(@NonNull String baseUrl, HttpsTrust httpsTrust, @Nullable IHttpHeaderTool httpMethod) {
        Map<String, String> serverUrlGroup = new HashMap<>();
        serverUrlGroup.put(KEY_BASE_URL_GROUP, baseUrl);
        return init(serverUrlGroup, httpsTrust, httpMethod);
    }

    public HttpManager init(HttpsTrust httpsTrust, @Nullable IHttpHeaderTool httpMethod) {
        return init(new HashMap<>(), httpsTrust, httpMethod);
    }

    /**
     * Stores the caller's map object itself, so addUrlGroup, removeUrlGroup and clearGroup later
     * change that same map.
     */
    public HttpManager init(@Nullable Map<String, String> serverUrlGroup, HttpsTrust httpsTrust, @Nullable IHttpHeaderTool httpMethod) {
        this.sServerUrlGroup = serverUrlGroup;
        this.sHttpsTrust = httpsTrust;
        this.sHttpHeaderTool = httpMethod;
        return this;
    }

    /**
     * Returns null when there is no map or no KEY_BASE_URL_GROUP entry.
     */
    public String getBaseUrl() {
        if (sServerUrlGroup != null) {
            String urlMap = sServerUrlGroup.get(KEY_BASE_URL_GROUP);
            return urlMap;
        }
        return null;
    }

    /**
     * No "group" header gives null, one gives its value, and more than one throws
     * IllegalArgumentException.
     */
    public static String obtainDomainNameFromHeaders(Request request) {
        List<String> headers = request.headers(GROUP_NAME);
        if (headers == null || headers.size() == 0) {
            return null;
        }
        if (headers.size() > 1) {
            throw new IllegalArgumentException("Only one Domain-Name in the headers");
        } else {
            return request.header(GROUP_NAME);
        }
    }

    /**
     * @param OldUrl  需要替换的URL
     * @param NewHost 替换新HOST
     * @Describe: 替换当前请求的域名
     */
    public static String replaceHostInUrl(String OldUrl, String NewHost) {
        try {
            URI oldUri = new URI(OldUrl);
            URI newUri = new URI(NewHost);
            // Keeps the old scheme (lower-cased), path, query and fragment, and takes the
            // authority (host and port) from NewHost.
            URI resultUri = new URI(oldUri.getScheme().toLowerCase(Locale.US), newUri.getAuthority(), oldUri.getPath(), oldUri.getQuery(), oldUri.getFragment());
            int port = resultUri.getPort();
            if (port > 0) {
                URL url = resultUri.toURL();
                int defaultPort = url.getDefaultPort();
                //端口为协议默认端口时去掉端口号
                if (port == defaultPort) {
                    resultUri = new URI(resultUri.getScheme(), resultUri.getUserInfo(), resultUri.getHost(), -1, resultUri.getPath(), resultUri.getQuery(), resultUri.getFragment());
                }
            }
            return resultUri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception, including an OldUrl with no scheme; the URL comes back
        // unchanged.
        return OldUrl;
    }
}
