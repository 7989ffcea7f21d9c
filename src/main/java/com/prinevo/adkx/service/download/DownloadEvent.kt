/*
 * Carries a download's url, an optional file name and a notification flag across Android Parcel
 * boundaries.
 */
package com.prinevo.adkx.service.download

import android.os.Parcel
import android.os.Parcelable

data class DownloadEvent(val url: String, var fileName: String? = null, var isShowNotification: Boolean = false) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // Fields are written in url, fileName, flag order, and createFromParcel must read them
            // back in that same order. The flag travels as 1 or 0.
            writeString(this@DownloadEvent.url)
            writeString(fileName)
            writeInt(if (isShowNotification) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<DownloadEvent> {
        override fun createFromParcel(parcel: Parcel): DownloadEvent {
            return DownloadEvent(parcel.readString()!!, parcel.readString(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<DownloadEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DownloadEvent> = Creator()
    }
}
