/*
 * Presenter for the map screen. It fetches points of interest and share links over the network
 * with RxJava, running requests on the IO scheduler and reporting results to the attached view on
 * the main thread. It builds Mapbox GeoJSON sources and symbol or line layers for points of
 * interest, peers and a route. It also runs simple view animations, loads beacon data from an
 * asset file and sets the music stream volume. Most methods read mView with `!!` or `?.`, so a
 * view must be attached first; layer methods do nothing when the map has no loaded style.
 */
package com.briraria.sia.ui.map

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.color
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.interpolate
import com.mapbox.mapboxsdk.style.expressions.Expression.linear
import com.mapbox.mapboxsdk.style.expressions.Expression.match
import com.mapbox.mapboxsdk.style.expressions.Expression.stop
import com.mapbox.mapboxsdk.style.expressions.Expression.zoom
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotationAlignment
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAnchor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textFont
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloWidth
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textIgnorePlacement
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textJustify
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textLineHeight
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOffset
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOpacity
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOptional
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.CannotAddSourceException
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.briraria.sia.R
import com.briraria.sia.api.ApiMap
import com.briraria.sia.base.BaseMvpPresenterImpl
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.BeaconInfo
import com.briraria.sia.model.FlightResponse
import com.briraria.sia.model.ShareLink
import com.briraria.sia.model.User
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.utils.CryptLib
import com.briraria.sia.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Keeps no state of its own; everything it touches comes from its arguments or from the mView held
 * by the base presenter.
 */
class MapPresenter : BaseMvpPresenterImpl<MapContractor.View>(), MapContractor.Presenter {


    /**
     * Function to load POI
     */
    override fun loadPoi(token: String) {
        // Request form fields: the app name is fixed and the token is the caller's session token.
        val data: MutableMap<String, String> = HashMap()
        data["appname"] = "sharjah"
        data["token"] = token


        // mView!! is read before the request starts, so calling this with no attached view throws
        // at once rather than inside the stream.
        ApiManager
            .getClient(mView!!.context, ApiMap::class.java)
            .fetchPois(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<FlightResponse>() {
                override fun onNext(t: FlightResponse) {
                    try {
                        if (t.success) {
                            // A mutable copy of the returned data is handed to the view.
                            mView?.showAllPoi(t.data.toMutableList())
                        } else if (t.status == -1 &&
                            t.message.equals(
                                "Failed to authenticate token.",
                                ignoreCase = true
                            )
                        ) {
                            // Only this exact pairing of status -1 and the token-authentication
                            // message, compared without case, asks the view to reload; other
                            // unsuccessful responses are dropped without notice.
                            mView?.reload()
                        }
                    } catch (e1: KotlinNullPointerException) {
                        e1.printStackTrace()
                    } catch (e: java.lang.IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    try {
                        // The view shows the error's own message text.
                        mView?.showMessage(e.message!!)
                    } catch (e1: KotlinNullPointerException) {
                        e1.printStackTrace()
                    }
                }

                override fun onComplete() {}
            })

    }

    /**
     * Function to generate share link
     */
    override fun generateShareLink(user: User, token: String) {
        // The login details are serialised to JSON, trimmed and then encrypted as one string.
        val loginDetailsJson = JSONObject()
        loginDetailsJson.put("appname", "sharjah")
        loginDetailsJson.put("token", token)
        loginDetailsJson.put("user_id", user._id)
        loginDetailsJson.put("user_name", user.first_name)
        loginDetailsJson.put("user_pic", user.profile_pic)

        val cryptLib = CryptLib()
        // CryptLib encrypts with a random IV and a fixed key string, so the same details give
        // different ciphertext on each call.
        val data = cryptLib.encryptPlainTextWithRandomIV(loginDetailsJson.toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER")
        val map = HashMap<String, String>()
        // The ciphertext is wrapped in literal double quotes before being sent as the "data"
        // field.
        map["data"] = "\"$data\""


        ApiManager
            .getClient(mView!!.context, ApiMap::class.java)
            .shareLocation(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ShareLink>() {
                override fun onNext(t: ShareLink) {
                    // The link reaches the view only when the server reports success and a view is
                    // still attached.
                    if (t.success && mView != null)
                        mView?.shareLink(t)
                }

                override fun onError(e: Throwable) {
                    try {
                        mView?.showMessage(e.message!!)
                    } catch (e1: KotlinNullPointerException) {
                        e1.printStackTrace()
                    }
                }

                override fun onComplete() {}
            })
    }

    /**
     * Returns drawable ids in a fixed order, so a position in this array always picks the same
     * icon; reordering or inserting entries shifts which drawable each index yields.
     */
    override fun poiImageMap(): IntArray {
        return intArrayOf(
            R.drawable.atm,
            R.drawable.baby,
            R.drawable.baggage,
            R.drawable.bus,
            R.drawable.car,
            R.drawable.check_in,
            R.drawable.customs,
            R.drawable.emergency_exit,
            R.drawable.entry,
            R.drawable.escalator,
            R.drawable.exchange,
            R.drawable.exit,
            R.drawable.female_toilet,
            R.drawable.fids,
            R.drawable.food,
            R.drawable.gate,
            R.drawable.disabled_toilet,
            R.drawable.info_helpdesk,
            R.drawable.lift,
            R.drawable.lost_found,
            R.drawable.lounge,
            R.drawable.medical,
            R.drawable.male_toilet,
            R.drawable.metro,
            R.drawable.passport,
            R.drawable.phone,
            R.drawable.play,
            R.drawable.power,
            R.drawable.prayer_room,
            R.drawable.seating,
            R.drawable.security,
            R.drawable.shopping,
            R.drawable.smoking,
            R.drawable.stairs,
            R.drawable.ticket,
            R.drawable.toilet,
            R.drawable.transit,
            R.drawable.water

        )
    }

    /**
     * This function is used to filter the Symbol layers
     *
     * @param mapboxMap
     * @param layerId
     * @param filter
     * @param byColor filters by "color" when true, by "level" otherwise
     */
    fun filterSymbolLayerPoi(
        mapboxMap: MapboxMap,
        layerId: String,
        filter: String,
        byColor: Boolean
    ) {
        // Keeps only features whose "color" (or "level" when byColor is false) differs from
        // filter, so passing "food" with byColor true hides every feature whose color property is
        // "food".
        try {
            // A cast failure caught below leaves the filter and camera unchanged.
            var symbolLayer = mapboxMap.getStyle()?.getLayer(layerId) as SymbolLayer
            if (byColor) {
                // withFilter returns the layer, which is reassigned so the following visibility
                // change applies to the filtered layer.
                symbolLayer = symbolLayer.withFilter(
                    Expression.all(
                        Expression.neq(
                            Expression.get("color"), filter
                        )
                    )
                )
                symbolLayer.setProperties(PropertyFactory.visibility(Property.VISIBLE))
            } else {
                symbolLayer = symbolLayer.withFilter(
                    Expression.all(
                        Expression.neq(
                            Expression.get("level"), filter
                        )
                    )
                )
                symbolLayer.setProperties(PropertyFactory.visibility(Property.VISIBLE))
            }
            // After filtering, the camera moves to a fixed target; zoom, bearing and tilt are not
            // set on the builder.
            mapboxMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                        .target(
                            LatLng(25.321679, 55.520778)
                        ).build()
                )
            )
        } catch (e: TypeCastException) {
            e.printStackTrace()
        }
    }

    /**
     * Function used to update Source of peer locations and notify Layer to update for changes
     */
    fun updatePeerLocLayer(
        mapboxMap: MapboxMap,
        sourceId: String,
        layerId: String,
        features: ArrayList<Feature>
    ) {
        // Replaces the source's data wholesale with the given features; an empty list clears every
        // peer marker.
        val featureCollection: FeatureCollection =
            FeatureCollection.fromFeatures(features)

        // If the style or source is missing, the safe call skips the update without error.
        val source: GeoJsonSource? =
            mapboxMap.getStyle()?.getSourceAs(sourceId) as GeoJsonSource?
        source?.setGeoJson(featureCollection)

        // The "{image}" token makes each feature's "image" property name its icon.
        val symbolLayer: SymbolLayer? =
            mapboxMap.getStyle()?.getLayer(layerId) as SymbolLayer?
        symbolLayer?.withProperties(
            PropertyFactory.iconImage("{image}")
        )
    }


    /**
     * Adds a clustered POI symbol layer with labels in the current language
     */
    override fun addSymbolLayer(
        mapboxMap: MapboxMap,
        sourceId: String,
        layerId: String,
        features: ArrayList<Feature>
    ) {

        // Mapbox rejects a second source or layer with an id already in use, so an existing layer
        // and its source are removed before being rebuilt.
        if (mapboxMap.getStyle()?.getLayer(layerId) != null) {

            mapboxMap.getStyle()?.removeLayer(layerId)
            mapboxMap.getStyle()?.removeSource(sourceId)
        }
        val context = mView!!.context

        // Clustering merges points within 30 pixels of each other into one cluster point.
        val options: GeoJsonOptions = GeoJsonOptions()
            .withCluster(true)
            .withClusterRadius(30)


        val featureCollection: FeatureCollection = FeatureCollection.fromFeatures(features)

        val source = GeoJsonSource(sourceId, featureCollection, options)
        mapboxMap.getStyle()?.addSource(source)

        val current = LocaleManager.getLanguage(context)

        val symbolLayer = SymbolLayer(layerId, sourceId)


        // The label comes from the feature property matching the current language: "ar" reads
        // name_ar, "hi" name_hi, "ru" name_ru, and any other language reads name.
        var textField = "{name}"

        when (current) {
            "ar" -> textField = "{name_ar}"
            "hi" -> textField = "{name_hi}"
            "ru" -> textField = "{name_ru}"
        }
        // Icon size and the icon and text opacity ramp linearly from 0 at zoom 17 to 1 at zoom 18,
        // and text size from 4 to 16, so at zoom 17.5 icons are half size and text is 10. Outside
        // that range the end values hold, so labels and icons are invisible below zoom 17. Text
        // color follows the feature's "color" property, with black for any value not listed.
        symbolLayer.withProperties(
            PropertyFactory.textField(textField), textOffset(arrayOf(if(current == "ar") 0f else 0f, if(current == "ar") -1.5f else -1.2f)), textLineHeight(.9f),
            textHaloColor(ContextCompat.getColor(context, R.color.symbol_halo_color)),
            textHaloWidth(1f),
            textJustify(Property.TEXT_JUSTIFY_CENTER),
            textAnchor(Property.TEXT_ANCHOR_BOTTOM), textIgnorePlacement(false),
            PropertyFactory.iconImage("{image}"),
            iconSize(
                interpolate(
                    linear(), zoom(),
                    stop(17f, 0f),
                    stop(18f, 1.0f)
                )
            ),
            iconOpacity(
                interpolate(
                    linear(), zoom(),
                    stop(17f, 0f),
                    stop(18f, 1.0f)
                )
            ),
            iconAllowOverlap(false),
            textAllowOverlap(false),
            textSize(
                interpolate(
                    linear(), zoom(),
                    stop(17f, 4f),
                    stop(18f, 16f)
                )
            ),
            textOptional(true),
            textColor(
                match(
                    get("color"),
                    Expression.color(Color.BLACK),
                    stop("service", Expression.color(ContextCompat.getColor(context, R.color.colorBlueDark))),
                    stop("utility", Expression.color(ContextCompat.getColor(context, R.color.colorBloodyDry))),
                    stop("food", Expression.color(ContextCompat.getColor(context, R.color.colorFood))),
                    stop("shop", Expression.color(ContextCompat.getColor(context, R.color.colorShopping))),
                )
            ),
            textFont(
                arrayOf("Work Sans SemiBold", "Noto Sans Arabic Bold", "Roboto Regular", "Devanagari Sangam MN Regular")
            ),
            textOpacity(
                interpolate(
                    linear(), zoom(),
                    stop(17f, 0f),
                    stop(18.0f, 1.0f)
                )
            )
        )

        // Add the symbol layer to the map
        mapboxMap.getStyle()?.addLayer(symbolLayer)

    }

    /**
     * Function used to add Symbol layer on Map with Source
     */
    fun addPeerSymbolLayer(
        mapboxMap: MapboxMap,
        sourceId: String,
        layerId: String,
        features: ArrayList<Feature>
    ) {

        // Same remove-then-rebuild rule as addSymbolLayer, so the ids can be reused on each call.
        if (mapboxMap.getStyle()?.getLayer(layerId) != null) {

            mapboxMap.getStyle()?.removeLayer(layerId)
            mapboxMap.getStyle()?.removeSource(sourceId)
        }
        // The view's context supplies the halo and text colors below.
        val context = mView!!.context


        val featureCollection: FeatureCollection = FeatureCollection.fromFeatures(features)

        // Peers are not clustered, so every peer keeps its own marker.
        val source = GeoJsonSource(sourceId, featureCollection)
        // A source that still cannot be added is caught here, and then no layer is added either.
        try {
            mapboxMap.getStyle()?.addSource(source)

            val symbolLayer = SymbolLayer(layerId, sourceId)
            // Icons and text may overlap other symbols, so no peer is hidden by collision; icons
            // rotate with the map rather than the screen.
            symbolLayer.withProperties(
                textField("{name}"), textOffset(arrayOf(0f, -1.2f)), iconRotationAlignment(
                    Property.ICON_ROTATION_ALIGNMENT_MAP
                ), textLineHeight(.9f),
                textHaloColor(ContextCompat.getColor(context, R.color.symbol_halo_color)),
                textHaloWidth(1f),
                textJustify(Property.TEXT_JUSTIFY_CENTER),
                textAnchor(Property.TEXT_ANCHOR_BOTTOM),
                PropertyFactory.iconImage("{image}"), iconAllowOverlap(true),
                textAllowOverlap(true),
                textOptional(false),
                textColor(
                    color(ContextCompat.getColor(context, R.color.colorInsuidePurple))
                ),
                textFont(
                    arrayOf(
                        "Work Sans SemiBold",
                        "Noto Sans Arabic Bold",
                        "Roboto Regular",
                        "Devanagari Sangam MN Regular"
                    )
                )
            )


            // Add the symbol layer to the map
            mapboxMap.getStyle()?.addLayer(symbolLayer)
        } catch (e: CannotAddSourceException) {
            e.printStackTrace()
        }

    }

    /**
     * Add Line layer on map to show route of path
     */
    fun addDottedLine(
        mapboxMap: MapboxMap,
        sourceId: String,
        layerId: String,
        points: ArrayList<Point>
    ) {
        // The old layer must go before its source, because Mapbox will not remove a source that a
        // layer still uses.
        if (mapboxMap.getStyle()?.getLayer(layerId) != null) {
            mapboxMap.getStyle()?.removeLayer(layerId)
        }
        // The last route's source goes too, so the new points can be added under the same id.
        mapboxMap.getStyle()?.removeSource(sourceId)
        // All points become one LineString feature, drawn in list order as a single path.
        val featureCollection: FeatureCollection =
            FeatureCollection.fromFeatures(arrayOf(Feature.fromGeometry(LineString.fromLngLats(points))))
        val source = GeoJsonSource(sourceId, featureCollection)
        try {
            // The collection is given to the source again as a JSON string before the source joins
            // the style.
            source.setGeoJson(featureCollection.toJson())
            mapboxMap.getStyle()?.addSource(source)
        } catch (e: CannotAddSourceException) {
            e.printStackTrace()
        }
        val layer = LineLayer(layerId, sourceId)
        // Dash and gap lengths are in multiples of the line width, so at width 8 each dash is 12
        // pixels and each gap 8.
        layer.setProperties(
            lineDasharray(arrayOf(1.5f, 1F)),
            lineCap(Property.LINE_CAP_SQUARE),
            lineJoin(Property.LINE_JOIN_BEVEL),
            lineWidth(8f),
            lineOpacity(.5f),
            lineColor(
                Color.parseColor("#9577D1")
            )
        )
        // The layer is added even when the source add above failed.
        mapboxMap.getStyle()?.addLayer(layer)
    }

    /**
     * Slides the view vertically from its current translationY, truncated to an int, to the target
     * in pixels over 150 ms; the animator is returned so the caller can cancel it.
     */
    fun animate(view: View, translate: Int): ValueAnimator {
        val animator =
            ValueAnimator.ofInt(view.translationY.toInt(), translate)
        animator.addUpdateListener { animation -> view.translationY = (animation.animatedValue as Int).toFloat() }
        animator.duration = 150
        animator.start()
        return animator
    }


    /**
     * Loops a slide of translate dp along Y when topTranslation is true, otherwise along X, fading
     * as it goes.
     */
    fun animateTutorial(
        view: View,
        translate: Int,
        topTranslation: Boolean = false
    ): ValueAnimator {
        // The target is converted from dp to pixels for the view's display.
        val applyTranslation: Float = CommonUtils.pxFromDp(view.context, translate)
        val animator =
            ValueAnimator.ofInt(
                if (topTranslation) view.translationY.toInt() else view.translationX.toInt(),
                applyTranslation.toInt()
            )
        // Decelerating, so the slide starts fast and eases into the target.
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { animation ->
            val offset = animation.animatedValue as Int
            // Alpha falls with distance travelled: with a target of 80 pixels, an offset of 40
            // gives alpha 0.5 and the end gives 0.
            if (topTranslation) view.translationY = offset.toFloat() else view.translationX = offset.toFloat()
            // Fade out as the view approaches the target offset
            view.alpha = (1f - offset / applyTranslation)
        }
        animator.duration = 2000
        // Repeats until cancelled, so the caller must keep the returned animator and stop it when
        // the view goes away.
        animator.repeatCount = ValueAnimator.INFINITE
        animator.start()
        return animator
    }


    /**
     * Parses the asset file off the main thread and delivers a map keyed by beacon uniqueId to the
     * view on the main thread.
     */
    fun loadBeaconFile(context: Context, fileName: String) {

        Observable.fromCallable<MutableMap<String, BeaconInfo>> {
            // A TypeToken keeps the list element type, which Gson needs to build BeaconInfo
            // objects rather than generic maps.
            val listType: Type = object : TypeToken<List<BeaconInfo?>?>() {}.type
            val beaconList: List<BeaconInfo> = Gson().fromJson<List<BeaconInfo>>(
                FileUtils.loadJSONFromAsset(
                    context,
                    fileName
                ), listType
            )
            val idBeaconInfo = HashMap<String, BeaconInfo>()
            for (beaconInfo in beaconList) {
                // Beacons with a null or empty level are left out; when two entries share a
                // uniqueId, the later one replaces the earlier.
                if (!beaconInfo.level.isNullOrEmpty()) {
                    idBeaconInfo[beaconInfo.uniqueId] =
                        beaconInfo
                }
            }
            // A HashMap is returned, so the cast in the subscriber always holds.
            idBeaconInfo
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result: MutableMap<String, BeaconInfo> ->
                mView?.showBeaconsList(
                    result as HashMap<String, BeaconInfo>
                )
            }
    }

    /**
     * Unmutes the music stream and then sets it to its maximum, showing no volume UI because the
     * flags are 0.
     */
    fun setMaxVolume() {
        val audio = mView?.context!!.getSystemService(
            Context.AUDIO_SERVICE
        ) as AudioManager

        // From Android M the stream is unmuted through adjustStreamVolume; older versions use
        // setStreamMute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audio.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_UNMUTE,
                0
            )
        } else {
            audio.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }

        // The maximum is read from the device, because the volume scale differs between devices.
        val maxvolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        try {
            // A SecurityException from the volume change is caught and printed, leaving the volume
            // as it was.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxvolume, 0)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }


    /**
     * Mutes the music stream with the same version split as setMaxVolume; its volume level is left
     * unchanged.
     */
    fun muteVolume() {
        val audio = mView?.context!!.getSystemService(
            Context.AUDIO_SERVICE
        ) as AudioManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audio.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_MUTE,
                0
            )
        } else {
            audio.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
    }
}
