/*
 * Groups a POI's ShjLocal texts for Arabic, English, Hindi and Russian so it can travel as
 * Serializable or through a Parcel. The parcel holds the four entries in the fixed order ar, en,
 * hi, ru.
 */
package com.briraria.sia.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A POI's texts per app language. English is always there; the others may be missing.
 */
data class PoiMultilingual(
    var ar: ShjLocal?,
    var en: ShjLocal,
    var hi: ShjLocal?,
    var ru: ShjLocal?
) : Serializable, Parcelable {

    /**
     * Reads back in the order writeToParcel writes; a null en is replaced by an empty ShjLocal so
     * the non-null field holds.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(ShjLocal::class.java.classLoader),
        parcel.readParcelable(ShjLocal::class.java.classLoader) ?: ShjLocal(null, null, null),
        parcel.readParcelable(ShjLocal::class.java.classLoader),
        parcel.readParcelable(ShjLocal::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(ar, flags)
        parcel.writeParcelable(en, flags)
        parcel.writeParcelable(hi, flags)
        parcel.writeParcelable(ru, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel finds this creator by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<PoiMultilingual> {
        override fun createFromParcel(parcel: Parcel): PoiMultilingual {
            return PoiMultilingual(parcel)
        }

        override fun newArray(size: Int): Array<PoiMultilingual?> {
            return arrayOfNulls(size)
        }
    }
}
