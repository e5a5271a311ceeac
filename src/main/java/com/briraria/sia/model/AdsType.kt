package com.briraria.sia.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One ad campaign as the ads backend sends it. campaginType "Video" plays postedUrl as a video,
 * any other type shows postedUrl as an image. A click opens androidUrl, or webUrl when androidUrl
 * is empty. On the places page the first campaign carries the ads of each category in data, keyed
 * "food_drink", "shopping" and "offers".
 */
data class AdsType(
    val _id: String,
    val campaginType: String,
    val isHeader: Boolean,
    val isActive: Boolean,
    val campaginName: String,
    val androidUrl: String?,
    val webUrl: String?,
    val iosUrl: String?,
    val postedUrl: String?,
    val thumbnailUrl: String?,
    val placeName: String?,
    val childPlaceName: String?,
    val airportCode: String?,
    val airportname: String?,
    val appname: String?,
    val title: String?,
    val description: String?,
    val startDate: String?,
    val endDate: String?,
    val data: Map<String, List<AdsType>>?,
    val createdAt: String?,
    val updatedAt: String?,
    val priority: Int,
    val duration: Int,
    val clientId: String?,
    val clientName: String?,
    val mediaType: String?,
    val status: String?,
    val position: String?
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. The data map is a size (-1 for none)
     * followed by each key and its list of ads.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        readData(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(campaginType)
        parcel.writeInt(if (isHeader) 1 else 0)
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeString(campaginName)
        parcel.writeString(androidUrl)
        parcel.writeString(webUrl)
        parcel.writeString(iosUrl)
        parcel.writeString(postedUrl)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(placeName)
        parcel.writeString(childPlaceName)
        parcel.writeString(airportCode)
        parcel.writeString(airportname)
        parcel.writeString(appname)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        if (data == null) {
            parcel.writeInt(-1)
        } else {
            parcel.writeInt(data.size)
            for ((key, ads) in data) {
                parcel.writeString(key)
                parcel.writeTypedList(ads)
            }
        }
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeInt(priority)
        parcel.writeInt(duration)
        parcel.writeString(clientId)
        parcel.writeString(clientName)
        parcel.writeString(mediaType)
        parcel.writeString(status)
        parcel.writeString(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR for Parcel to rebuild AdsType.
     */
    companion object CREATOR : Parcelable.Creator<AdsType> {
        override fun createFromParcel(parcel: Parcel): AdsType {
            return AdsType(parcel)
        }

        override fun newArray(size: Int): Array<AdsType?> {
            return arrayOfNulls(size)
        }

        private fun readData(parcel: Parcel): Map<String, List<AdsType>>? {
            val size = parcel.readInt()
            if (size < 0) return null
            val map = LinkedHashMap<String, List<AdsType>>()
            for (i in 0 until size) {
                val key = parcel.readString() ?: ""
                map[key] = parcel.createTypedArrayList(CREATOR) ?: ArrayList()
            }
            return map
        }
    }
}
