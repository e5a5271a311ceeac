/*
 * Reads weather for a city through one GET, with the city, key, unit system and language sent as
 * query parameters.
 */
package com.briraria.sia.api

import com.briraria.sia.model.WeatherResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiWeather {

    @GET("weather")
    fun weatherByCity(@Query("q") cityName: String, @Query("APPID") apiKey: String,
                      @Query("units") unit: String, @Query("lang") lang: String): Observable<WeatherResponse>
}
