/*
 * Carries three business identifiers (place id, place zip and store id) as nullable strings that
 * Gson writes under snake_case keys. Each getter returns what its setter last stored, and with
 * Gson's default settings a field still null is left out of the JSON.
 */
package com.prinevo.infra.apm.internal.data.model;

import com.google.gson.annotations.SerializedName;

public final class ApmV2BusinessInfo {

    @SerializedName("place_id")
    private String placeId;
    @SerializedName("place_zip")
    private String placeZip;
    @SerializedName("store_id")
    private String storeId;

    public ApmV2BusinessInfo() {
    }

    public final String getPlaceId() {
        return placeId;
    }

    public final String getPlaceZip() {
        return placeZip;
    }

    public final String getStoreId() {
        return storeId;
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
