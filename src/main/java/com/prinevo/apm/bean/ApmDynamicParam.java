/*
 * Mutable holder for five nullable string values about a place, a store and the network, with type
 * and operator name. Each has a plain getter and setter with no checks.
 */
package com.prinevo.apm.bean;

public final class ApmDynamicParam {
    private String placeId;
    private String storeId;
    private String placeZip;
    private String netType;
    private String netOperatorName;

    /**
     * The no-argument constructor leaves every field null, so readers must handle null for any
     * value never assigned.
     */
    public ApmDynamicParam() {
    }

    public final String getNetOperatorName() {
        return this.netOperatorName;
    }

    public final String getNetType() {
        return this.netType;
    }

    public final String getPlaceId() {
        return this.placeId;
    }

    public final String getPlaceZip() {
        return this.placeZip;
    }

    public final String getStoreId() {
        return this.storeId;
    }

    public final void setNetOperatorName(String netOperatorName) {
        this.netOperatorName = netOperatorName;
    }

    public final void setNetType(String netType) {
        this.netType = netType;
    }

    public final void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public final void setPlaceZip(String placeZip) {
        this.placeZip = placeZip;
    }

    public final void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
