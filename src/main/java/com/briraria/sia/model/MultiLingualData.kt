package com.briraria.sia.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A text in the four app languages. The content calls send the keys "hi" and "ru"; the flight
 * multilingual JSON sends "hindi" and "russsian". Gson fills hi and ru from either key, and
 * hindi and russsian read the same values, so both naming sets work on one object. The
 * constructor order is en, ar, ru, hi.
 */
data class MultiLingualData(
    val en: String,
    val ar: String? = null,
    @SerializedName(value = "ru", alternate = ["russsian"])
    val ru: String? = null,
    @SerializedName(value = "hi", alternate = ["hindi"])
    val hi: String? = null
) : Parcelable {

    val hindi: String?
        get() = hi

    val russsian: String?
        get() = ru

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(en)
        parcel.writeString(ar)
        parcel.writeString(ru)
        parcel.writeString(hi)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MultiLingualData> {
        override fun createFromParcel(parcel: Parcel): MultiLingualData {
            return MultiLingualData(parcel)
        }

        override fun newArray(size: Int): Array<MultiLingualData?> {
            return arrayOfNulls(size)
        }
    }
}
