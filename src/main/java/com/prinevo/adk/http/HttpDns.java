/*
 * OkHttp DNS resolver that sends selected host names to HTTP resolve servers before the system
 * resolver. Results are cached per hostname in static maps shared by every instance, and each
 * entry stays fresh for ten minutes. A per-hostname lock makes concurrent lookups of one host
 * wait, so the later caller finds the entry the first one cached. Resolution tries the configured
 * servers in list order and falls through to the next on any failure. When all of them fail, an
 * empty entry is cached and lookup hands the host to the system resolver.
 */
package com.prinevo.adk.http;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.prinevo.adk.bean.HttpResult;
import com.prinevo.adk.util.JsonUtil;
import com.prinevo.adk.util.StringUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpDns implements Dns {

    /**
     * Gates all diagnostic logging in this class.
     */
    private final boolean debuggable;

    /**
     * Separate client for resolve queries only. The 150 ms connect and read timeouts make an
     * unresponsive server fail fast, so the next one is tried.
     */
    private OkHttpClient okHttpClient;

    /**
     * Static, so every HttpDns instance reads and writes the same hostname-to-entry cache.
     */
    private static ConcurrentHashMap<String, AddressCacheEntry> sAddressCache = new ConcurrentHashMap<>();

    /**
     * One lock per hostname, created on first lookup and kept in the map afterwards.
     */
    private static ConcurrentHashMap<String, Lock> sLock = new ConcurrentHashMap<>();

    // TTL-10 分钟
    private static final int TTL = 10 * 60 * 1000;

    /**
     * List order is the failover order: the first server is tried first, then each following one.
     */
    private List<String> hostList;

    private final String SERVER_DNS_BEIJING = "http://203.0.113.1:8053";

    private final String SERVER_DNS_GUANGZHOU = "http://203.0.113.2:8053";

    private final String SERVER_DNS_SHANGHAI = "http://203.0.113.3:8053";

    public HttpDns(boolean debuggable) {
        this.debuggable = debuggable;
        hostList = new ArrayList<>();
        hostList.add(SERVER_DNS_BEIJING);
        hostList.add(SERVER_DNS_GUANGZHOU);
        hostList.add(SERVER_DNS_SHANGHAI);

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(150, TimeUnit.MILLISECONDS)
                .readTimeout(150, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.MINUTES))
                .retryOnConnectionFailure(true)
                .addInterceptor(new PuPuHttpInterceptor(0))
                .eventListenerFactory(HttpEventListener.FACTORY)
                .build();
    }

    /**
     * Only names that are not IP literals and that contain the fixed substring checked here go to
     * HTTP resolution. A null or empty result, or any other host, goes to Dns.SYSTEM, which throws
     * UnknownHostException if it also fails.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // 非IP的目标域名优先走HttpDns解析
        if (!StringUtil.isIP(hostname) && hostname.contains("pupu")) {
            // 发起解析请求
            log("解析：" + hostname);

            AddressCacheEntry entry = getAddressByName(hostname);
            if (entry != null) {
                List<InetAddress> addressList = entry.getAddressList();
                if (addressList != null && !addressList.isEmpty()) {
                    return addressList;
                }
            }
        }
        if (debuggable) {
            log(hostname + "解析失败, 交给系统解析");
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    /**
     * Returns the cached entry while it is within the TTL, otherwise resolves again under the
     * host's lock. Any exception is logged and whatever entry was found so far, possibly null, is
     * returned.
     */
    @Nullable
    private AddressCacheEntry getAddressByName(String hostname) {
        AddressCacheEntry addressCacheEntry = null;
        Lock lock;
        synchronized (this) {
            lock = sLock.get(hostname);
            if (lock == null) {
                lock = new ReentrantLock();
                sLock.put(hostname, lock);
            }
        }
        lock.lock();
        try {
            addressCacheEntry = getAddressFromCache(hostname);
            // Resolution runs only for a missing or expired entry; the null second argument starts
            // from the first server in the list.
            if (addressCacheEntry == null || isOverTTL(addressCacheEntry.getResolveTime())) {
                addressCacheEntry = getAddressFromHttpDns(hostname, null);
                if (debuggable) {
                    log(hostname + "解析成功" + addressCacheEntry.getAddressList().toString());
                }
            } else if (debuggable) {
                if (!isOverTTL(addressCacheEntry.getResolveTime())) {
                    log(hostname + "未超TTL返回缓存解析：" + JsonUtil.toJson(addressCacheEntry));
                }
            }
        } catch (Exception x) {
            if (debuggable) {
                log(hostname + "解析失败：" + x.getMessage());
            }
        } finally {
            lock.unlock();
        }
        return addressCacheEntry;
    }

    private AddressCacheEntry getAddressFromCache(String hostname) {
        return sAddressCache.get(hostname);
    }

    /**
     * The dns argument is the server just tried, and null means start. The trace runs: null goes
     * to server 0, server 0 to 1, server 1 to 2, and server 2 gives index 3, which ends with the
     * empty entry. So each resolution makes at most one request per listed server and never
     * returns null.
     */
    private AddressCacheEntry getAddressFromHttpDns(String hostname, String dns) {
        String myDns = dns;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            if (dns == null || hostList == null || hostList.isEmpty()) {
                myDns = SERVER_DNS_BEIJING;
            } else {
                int index = hostList.indexOf(dns);
                index++; // 下一个dns
                log(hostname + "解析dns:" + index);
                if (index >= hostList.size()) {
                    // Caching the empty list with the current time means that, for the next ten
                    // minutes, lookup goes straight to the system resolver without asking the
                    // servers again.
                    AddressCacheEntry addressCacheEntry = new AddressCacheEntry(System.currentTimeMillis(), Collections.emptyList());
                    sAddressCache.put(hostname, addressCacheEntry);
                    return addressCacheEntry;
                }
                myDns = hostList.get(index);
            }
            if (debuggable) {
                log(hostname + "开始解析，DNS：" + myDns);
            }
            // The hostname is appended to the query string as is, with no URL encoding.
            Request request = requestBuilder
                    .url(myDns + "/httpdns/resolve?domain=" + hostname)
                    .get()
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String responseBodyString = responseBody.string();
                    if (StringUtil.isNotEmpty(responseBodyString)) {
                        // The body must be JSON whose data field is a list of IP strings; a
                        // missing field yields null, which falls through to the next server.
                        HttpResult<List<String>> httpResult = JsonUtil.fromJson(responseBodyString, new TypeToken<HttpResult<List<String>>>() {
                        });
                        List<String> ipStringList = httpResult.getData();
                        if (ipStringList != null && ipStringList.size() > 0) {
                            List<InetAddress> ipAddressList = new ArrayList<>();
                            for (String ip : ipStringList) {
                                if (StringUtil.isNotEmpty(ip)) {
                                    // Each entry is expected to be an IP literal, which
                                    // getAllByName parses without a network lookup. Entries are
                                    // trimmed, and blank ones are skipped.
                                    ipAddressList.addAll(Arrays.asList(InetAddress.getAllByName(ip.trim())));
                                }
                            }
                            AddressCacheEntry addressCacheEntry = new AddressCacheEntry(System.currentTimeMillis(), ipAddressList);
                            sAddressCache.put(hostname, addressCacheEntry);
                            if (debuggable) {
                                log(hostname + "-DNS:" + request.url().toString() + "　解析结果：" + JsonUtil.toJson(ipStringList));
                            }
                            return addressCacheEntry;
                        } else {
                            // A successful response with no addresses counts as a failure and
                            // moves on to the next server.
                            AddressCacheEntry addressCacheEntry = getAddressFromHttpDns(hostname, myDns);
                            log(hostname + "解析失败，解析结果为空");
                            return addressCacheEntry;
                        }
                    }
                    // An empty body string also fails over to the next server.
                    return getAddressFromHttpDns(hostname, myDns);
                } else {
                    if (debuggable) {
                        log(hostname + "解析失败，响应body空");
                    }
                }
            } else {
                if (debuggable) {
                    log(hostname + "解析失败，响应" + response.code());
                }
            }
            // The response is closed before moving on to the next server.
            response.close();
            return getAddressFromHttpDns(hostname, myDns);
        } catch (Exception e) {
            e.printStackTrace();
            if (debuggable) {
                log(hostname + "请求解析失败：" + e.getMessage());
            }
            return getAddressFromHttpDns(hostname, myDns);
        }
    }

    /**
     * TTL is 10 * 60 * 1000 = 600000 ms. An entry stored at time t expires at t + 600001, while
     * exactly t + 600000 still counts as fresh.
     */
    private boolean isOverTTL(long lastResolveTime) {
        return System.currentTimeMillis() - lastResolveTime > TTL;
    }

    private void log(String msg) {
        if (debuggable) {
            System.out.println(msg);
        }
    }
}
