/*
 * Mutable holder for one resolved host: the resolved addresses and the epoch-millisecond time they
 * were stored, which HttpDns compares against its TTL.
 */
package com.prinevo.adk.http;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.List;

/**
 * <p>域名解析缓存。
 */
public class AddressCacheEntry {

    // 缓存生效时间
    private long resolveTime;

    /**
     * Can be empty. HttpDns stores an empty list when every resolve server fails, and lookup
     * treats an empty or null list as a miss.
     */
    private List<InetAddress> addressList;

    public AddressCacheEntry(long resolveTime, List<InetAddress> addressList) {
        this.resolveTime = resolveTime;
        this.addressList = addressList;
    }

    @Nullable
    public List<InetAddress> getAddressList() {
        return addressList;
    }

    public long getResolveTime() {
        return resolveTime;
    }

    public void setAddressList(List<InetAddress> addressList) {
        this.addressList = addressList;
    }

    public void setResolveTime(long resolveTime) {
        this.resolveTime = resolveTime;
    }
}
