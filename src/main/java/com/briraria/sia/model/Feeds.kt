/*
 * Carries one feed entry with multilingual texts, image, contact number, time range and app name,
 * and makes it Parcelable so Android components can pass it. The parcel constructor must read
 * fields in the same order writeToParcel writes them.
 */
package com.briraria.sia.model

import android.os.Parcel
import android.os.Parcelable

data class Feeds(
    val _id: String,
    val multilingual_desc:MultiLingualData?,
    val multilingual_name: MultiLingualData?,
    val multilingual_address:MultiLingualData,
    val image_url: String,
    val contact_number:String,
    val end_date_time:Long,
    val start_date_time:Long,
    val appname:String
) :android.os.Parcelable {
    /**
     * Any missing required string or address throws through !!, while desc and name may come back
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(MultiLingualData::class.java.classLoader),
        parcel.readParcelable(MultiLingualData::class.java.classLoader),
       parcel.readParcelable(MultiLingualData::class.java.classLoader)!!,
        parcel.readString()!!  ,
        parcel.readString()!!,
        parcel.readLong() ,
        parcel.readLong() ,
        parcel.readString()!!
    ) {
    }

    /**
     * This order is the parcel layout: end_date_time goes before start_date_time, matching the
     * constructor's reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(multilingual_desc, flags)
        parcel.writeParcelable(multilingual_name, flags)
        parcel.writeParcelable(multilingual_address, flags)
        parcel.writeString(image_url)
        parcel.writeString(contact_number)
        parcel.writeLong(end_date_time)
        parcel.writeLong(start_date_time)
        parcel.writeString(appname)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR by name to rebuild Feeds and allocate typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<Feeds> {
        override fun createFromParcel(parcel: Parcel): Feeds {
            return Feeds(parcel)
        }

        override fun newArray(size: Int): Array<Feeds?> {
            return arrayOfNulls(size)
        }
    }
}
