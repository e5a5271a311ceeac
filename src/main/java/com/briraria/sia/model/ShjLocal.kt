/*
 * Carries one language's texts for a POI or prohibited item between screens, either as
 * Serializable or as Parcelable. The parcel constructor reads the five strings in the same order
 * that writeToParcel writes them, and CREATOR lets Android rebuild instances from a parcel.
 */
package com.briraria.sia.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A POI's texts in one language. Prohibited items use the same shape with title and desc.
 */
data class ShjLocal(
    var locationText: String?,
    var description: String?,
    var name: String?,
    var title: String? = null,
    var desc: String? = null
) : Serializable, Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * A null field is written as a null string, and readString gives null back for it, so null
     * texts survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(locationText)
        parcel.writeString(description)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShjLocal> {
        override fun createFromParcel(parcel: Parcel): ShjLocal {
            return ShjLocal(parcel)
        }

        override fun newArray(size: Int): Array<ShjLocal?> {
            return arrayOfNulls(size)
        }
    }
}
