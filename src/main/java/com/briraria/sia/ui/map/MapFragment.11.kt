package com.briraria.sia.ui.map

import android.speech.tts.TextToSpeech
import android.view.View
import com.google.gson.Gson
import com.indooratlas.android.sdk.IAOrientationListener
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.PoiMultilingual
import java.util.Locale

class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View, OnMapReadyCallback, MapboxMap.OnMapClickListener, View.OnClickListener,
    TextToSpeech.OnInitListener, Jarvis.RoutingProvider, MapboxMap.OnCameraMoveStartedListener, IAOrientationListener, PeerLocationUpdate,
    ShowGate {
    private var mapboxMap: MapboxMap? = null
    private lateinit var pagerAdapter: MapPagerAdapter
    private lateinit var poiList: ArrayList<PoiDetail>
    private lateinit var level0Features: ArrayList<Feature>
    private lateinit var level1Features: ArrayList<Feature>
    private var mPresenter: MapPresenter? = null

    override fun showAllPoi(poiList: MutableList<PoiDetail>) {
        // The cast requires the presenter to pass an ArrayList, or it throws ClassCastException.
        // The field then holds that same list, not a copy.
        this.poiList = poiList as ArrayList<PoiDetail>
        // Pages 0 to 4 get the full list, then the Food & Drink, Shopping, Services and Utilities
        // subsets, matched ignoring case. Any page past 4 gets nothing. Each page is wrapped
        // separately, so an IndexOutOfBoundsException skips only that page.
        for (i in 0..pagerAdapter.count-1) {
            try {
                val item = pagerAdapter.getItem(i) as PoiFragment
                when (i) {
                    0 -> item.setPoiList(this, poiList)
                    // The cast relies on Kotlin's filter returning an ArrayList. The subsets share
                    // the PoiDetail objects with poiList, so the poiMultilingual replacement below
                    // also shows up in the lists the pages already hold.
                    1 -> item.setPoiList(this, poiList.filter { it.category.equals("Food & Drink", true) } as ArrayList<PoiDetail>)
                    2 -> item.setPoiList(this, poiList.filter { it.category.equals("Shopping", true) } as ArrayList<PoiDetail>)
                    3 -> item.setPoiList(this, poiList.filter { it.category.equals("Services", true) } as ArrayList<PoiDetail>)
                    4 -> item.setPoiList(this, poiList.filter { it.category.equals("Utilities", true) } as ArrayList<PoiDetail>)
                }
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }

        // One Gson instance serializes every POI in the loop.
        var gson: Gson = Gson()


        val symbolLayerIconFeatures = ArrayList<Feature>()

        poiList.forEach { poi ->
            val feature = Feature.fromGeometry(Point.fromLngLat(poi.lng!!, poi.lat!!))
            // This runs before poiMultilingual is replaced, so the JSON stored under the POI's id
            // keeps the multilingual data as received.
            feature.addProperty(poi.id, gson.toJsonTree(poi))
            feature.addStringProperty("level", poi.levelid!!)
            // The en entry must be non-null or this throws. For ar, hi and ru, a missing
            // translation falls back to en, and any other language uses en. For example, with
            // language "hi" and hi null, the en entry is chosen. The rebuilt object gets the
            // chosen entry in three constructor positions and the original en entry in the
            // remaining one.
            poi.poiMultilingual = when (LocaleManager.getLanguage(context)) {
                "ar" -> if (poi.poiMultilingual?.ar == null) poi.poiMultilingual?.en!! else poi.poiMultilingual?.ar!!
                "en" -> poi.poiMultilingual?.en!!
                "hi" -> if (poi.poiMultilingual?.hi == null) poi.poiMultilingual?.en!! else poi.poiMultilingual?.hi!!
                "ru" -> if (poi.poiMultilingual?.ru == null) poi.poiMultilingual?.en!! else poi.poiMultilingual?.ru!!
                else -> poi.poiMultilingual?.en!!
            }.let { PoiMultilingual(it, poi.poiMultilingual!!.en, it, it) }
            // Locale.ROOT keeps the lowercase match independent of the device locale. A null or
            // unlisted category leaves the feature built but never added, so that POI gets no
            // symbol.
            when (poi.category?.toLowerCase(Locale.ROOT)) {
                "food & drink" -> {
                    // Only Food & Drink, Shopping, Services and the gates, check-in counters and
                    // baggage claim utilities carry name properties. All other symbols show
                    // without names.
                    feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                    feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                    feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                    feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                    feature.addStringProperty("color", "food")
                    // The "image" property is always a string, here the decimal form of an
                    // R.drawable value.
                    feature.addStringProperty("image", R.drawable.ic_fnb_food_key.toString())
                    symbolLayerIconFeatures.add(feature)
                }
                "shopping" -> {
                    feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                    feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                    feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                    feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                    feature.addStringProperty("color", "shop")
                    feature.addStringProperty("image", R.drawable.ic_shopping_bag.toString())
                    symbolLayerIconFeatures.add(feature)
                }
                "utilities" -> {
                    // Every utility feature gets "color" before the subcategory check. An unlisted
                    // or null subcategory still leaves the feature off the map.
                    feature.addStringProperty("color", "utility")
                    when (poi.subcategory?.toLowerCase(Locale.ROOT)) {
                        "prayer room" -> {
                            feature.addStringProperty("image", R.drawable.ic_prayer_room.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "lost and found" -> {
                            feature.addStringProperty("image", R.drawable.ic_lost_and_found.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "toilet" -> {
                            // These entries use a fixed string literal rather than an R.drawable
                            // value.
                            feature.addStringProperty("image", "2131231404")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "male toilet" -> {
                            feature.addStringProperty("image", "2131231312")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "female toilet" -> {
                            feature.addStringProperty("image", "2131230926")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "bus" -> {
                            feature.addStringProperty("image", R.drawable.bus.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "car" -> {
                            feature.addStringProperty("image", R.drawable.car.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "fids" -> {
                            feature.addStringProperty("image", R.drawable.fids.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "lift" -> {
                            feature.addStringProperty("image", "2131231309")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "emergency exit", "exit" -> {
                            feature.addStringProperty("image", "2131230922")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "gates" -> {
                            feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                            feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                            feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                            feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                            feature.addStringProperty("image", R.drawable.ic_gate.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "metro" -> {
                            // Metro and train use the same image value.
                            feature.addStringProperty("image", "2131231340")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "train" -> {
                            feature.addStringProperty("image", "2131231340")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "help desk" -> {
                            // Help desk and service desk share one icon.
                            feature.addStringProperty("image", R.drawable.ic_information_desk.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "service desk" -> {
                            feature.addStringProperty("image", R.drawable.ic_information_desk.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "check-in counters" -> {
                            feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                            feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                            feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                            feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                            feature.addStringProperty("image", "2131230861")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "medical" -> {
                            feature.addStringProperty("image", R.drawable.ic_medical.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "security screening" -> {
                            feature.addStringProperty("image", R.drawable.ic_security.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "customs" -> {
                            feature.addStringProperty("image", "2131230900")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "escalator" -> {
                            feature.addStringProperty("image", "2131230920")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "baby changing room" -> {
                            feature.addStringProperty("image", R.drawable.baby_changing_room_key.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "charging" -> {
                            feature.addStringProperty("image", "2131231372")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "disabled toilet" -> {
                            feature.addStringProperty("image", "2131230908")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "passport control" -> {
                            feature.addStringProperty("image", "2131231368")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "staircase" -> {
                            feature.addStringProperty("image", "2131231393")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "smoking room" -> {
                            feature.addStringProperty("image", R.drawable.ic_smoking_room.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "drinking water" -> {
                            feature.addStringProperty("image", R.drawable.ic_water_spout.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "transit" -> {
                            feature.addStringProperty("image", R.drawable.ic_transit.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "seating" -> {
                            feature.addStringProperty("image", R.drawable.ic_seating.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "baggage claim" -> {
                            feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                            feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                            feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                            feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                            feature.addStringProperty("image", R.drawable.baggage_claim_key.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                    }
                }
                "services" -> {
                    // Names and colour are set for every service, but only the subcategories
                    // listed below are added to the map.
                    feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                    feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                    feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                    feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                    feature.addStringProperty("color", "service")
                    when (poi.subcategory?.toLowerCase(Locale.ROOT)) {
                        "lounge" -> {
                            feature.addStringProperty("image", "2131231311")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "atm" -> {
                            feature.addStringProperty("image", "2131230818")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "children's play area" -> {
                            feature.addStringProperty("image", "2131231371")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "ticket counter" -> {
                            feature.addStringProperty("image", "2131231403")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "currency exchange" -> {
                            feature.addStringProperty("image", "2131230921")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "telephone" -> {
                            feature.addStringProperty("image", "2131231370")
                            symbolLayerIconFeatures.add(feature)
                        }
                    }
                }
            }
        }

        // Level matching is exact string equality with "0" and "1", so features on any other level
        // end up in neither list. The cast again relies on filter returning an ArrayList.
        level0Features = symbolLayerIconFeatures.filter { it.getStringProperty("level") == "0" } as ArrayList<Feature>
        level1Features = symbolLayerIconFeatures.filter { it.getStringProperty("level") == "1" } as ArrayList<Feature>

        // Only the level 0 features are drawn here. level1Features is only stored in the field.
        // When the map is not ready yet, nothing is drawn, though both level fields are still
        // updated.
        if (mapboxMap != null)
            getMPresenter().addSymbolLayer(mapboxMap!!, "source_floor_0", "layer_floor_0", level0Features)

    }
}
