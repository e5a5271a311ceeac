/*
 * Holds one point of interest decoded by Moshi, whose @Json names map the server's JSON keys, and
 * lets it be passed between Android components as a Parcelable or a Serializable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR builds
 * instances through it. flight is never written, so after a parcel round trip it comes back null.
 */
package com.briraria.sia.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * id is the only parameter without a default, so every call to the primary constructor must supply
 * it; JSON fills it from "_id".
 */
data class PoiDetail (
    @Json(name = "user_id") var userId: String? = null,
    var keywords: List<String?>? = null,
    var subcategory: String? = null,
    var category: String? = null,
    @Json(name = "poi_url") var poiUrl: String? = null,
    var appname: String? = null,
    var sliceid: String? = null,
    var levelid: String? = null,
    var updated: Boolean? = null,
    var lng: Double? = null,
    var lat: Double? = null,
    @Json(name = "location_text") var locationText: String? = null,
    var description: String? = null,
    var name: String? = null,
    @Json(name ="_id") internal var id: String,
    var section: String? = null,
    var sectionBtn: Int = 0,
    var temperature: Double = 0.0,
    var weather: String? = null,
    var weatherIcon: String? = null,
    @Json(name = "poi_multilingual") var poiMultilingual: PoiMultilingual? = null,
    var distance: Double = 0.0,
    val mobile_number: String = "",
    val email: String = "",
    val flight: Flight? = null
) : Serializable, Parcelable{
    // flight is not parcelled and falls back to its default
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(PoiMultilingual::class.java.classLoader),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!
        ) {
    }

    /**
     * A display row of the flight detail list rather than a POI: title becomes the section
     * header, type the button row (PoiDetail.sectionBtn), flight the timer row's flight, and
     * weather_location, temperature, weatherDescription and icon the weather row's city, temperature,
     * description and icon code. distance is given as text; rows without one pass "".
     */
    constructor(
        distance: String,
        title: String? = null,
        type: Int = 0,
        flight: Flight? = null,
        weather_location: String? = null,
        temperature: Double = 0.0,
        weatherDescription: String? = null,
        icon: String? = null
    ) : this(
        id = "",
        section = title,
        sectionBtn = type,
        flight = flight,
        name = weather_location,
        temperature = temperature,
        weather = weatherDescription,
        weatherIcon = icon,
        distance = distance.toDoubleOrNull() ?: 0.0
    )

    /**
     * Parcel values are positional, so this order must match the parcel constructor exactly;
     * adding or moving a field in only one of them shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeStringList(keywords)
        parcel.writeString(subcategory)
        parcel.writeString(category)
        parcel.writeString(poiUrl)
        parcel.writeString(appname)
        parcel.writeString(sliceid)
        parcel.writeString(levelid)
        // writeValue is used for the nullable Boolean and Doubles so that null stays distinct from
        // false or 0.0. readValue with as? restores each one, null included.
        parcel.writeValue(updated)
        parcel.writeValue(lng)
        parcel.writeValue(lat)
        parcel.writeString(locationText)
        parcel.writeString(description)
        parcel.writeString(name)
        // id is a non-null String, which the reading side relies on when it applies !! to this
        // value.
        parcel.writeString(id)
        parcel.writeString(section)
        parcel.writeInt(sectionBtn)
        // temperature and distance are non-null primitives, so writeDouble is enough for them.
        parcel.writeDouble(temperature)
        parcel.writeString(weather)
        parcel.writeString(weatherIcon)
        // poiMultilingual is written with the same flags, and readParcelable restores it, null
        // included.
        parcel.writeParcelable(poiMultilingual, flags)
        parcel.writeDouble(distance)
        // mobile_number and email are read back with !!, which holds because both are non-null
        // Strings.
        parcel.writeString(mobile_number)
        parcel.writeString(email)

    }

    /**
     * A return of 0 tells the framework that the contents hold no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, and naming the companion
     * object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<PoiDetail> {
        override fun createFromParcel(parcel: Parcel): PoiDetail {
            return PoiDetail(parcel)
        }

        /**
         * Gives the framework an array of nulls of the requested size for it to fill.
         */
        override fun newArray(size: Int): Array<PoiDetail?> {
            return arrayOfNulls(size)
        }
    }

}
