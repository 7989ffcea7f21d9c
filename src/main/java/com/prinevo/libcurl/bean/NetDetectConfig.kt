/*
 * Holds a URL, header lines, a host, a domain and a traceroute flag, filled from JSON through the
 * Gson serialized names or through the constructors. It is passed between Android components as a
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR rebuilds instances from that stream.
 */
package com.prinevo.libcurl.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class NetDetectConfig() : Parcelable{
    @SerializedName("url")
    var url: String? = null
    @SerializedName("headers")
    var headers: List<String>? = null
    @SerializedName("host")
    var host: String? = null
    @SerializedName("detect_domain")
    var detectDomain: String? = null
    @SerializedName("is_traceroute_domain")
    var isTracerouteDomain: Boolean? = false


    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        headers = parcel.createStringArrayList()
        host = parcel.readString()
        detectDomain = parcel.readString()
        // readValue pairs with writeValue so a null flag stays distinct from false. Reading in any
        // order other than writeToParcel's would shift and misread every later field.
        isTracerouteDomain = parcel.readValue(Boolean::class.java.classLoader) as? Boolean?
    }

    constructor(url: String?, headers: List<String>?, host: String?, detectDomain: String?,
                isTracerouteDomain: Boolean?) : this() {
        this.url = url
        this.headers = headers
        this.host = host
        this.detectDomain = detectDomain
        this.isTracerouteDomain = isTracerouteDomain
    }

    /**
     * Currently reports every configuration as valid, whatever its fields hold.
     */
    fun isInvalid(): Boolean {
        return false
    }

    /**
     * True only when the flag is exactly true and the domain is non-null and non-empty; a null
     * flag counts as false.
     */
    fun shouldTraceRoute() = isTracerouteDomain == true && !detectDomain.isNullOrEmpty()

    fun getHeaderArray(): Array<String>? {
        var array: Array<String>? = null
        // A null list and an empty list both give null, so callers handle a single no-headers
        // case.
        headers?.apply {
            if (!isEmpty())
                array = toTypedArray()
        }
        return array
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // writeStringList and createStringArrayList both keep a null list as null.
        parcel.writeStringList(headers)
        parcel.writeString(host)
        parcel.writeString(detectDomain)
        parcel.writeValue(isTracerouteDomain)
    }

    companion object CREATOR : Parcelable.Creator<NetDetectConfig> {
        override fun createFromParcel(parcel: Parcel): NetDetectConfig {
            return NetDetectConfig(parcel)
        }

        override fun newArray(size: Int): Array<NetDetectConfig?> {
            return arrayOfNulls(size)
        }
    }
}
