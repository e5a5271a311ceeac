/*
 * Receives the reply to a calendar pin request and saves only its first flight into the local
 * database, with changeStatus set to calendar. A null or empty flightdetail stores nothing,
 * completion is ignored, and errors are only printed.
 */
package com.briraria.sia.ui.flight

import com.briraria.sia.SharjahApp
import com.briraria.sia.model.DataObjResponse
import com.briraria.sia.model.Flight
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class PinFlightObserver : DisposableObserver<DataObjResponse<Flight>>() {

    override fun onComplete() {

    }

    override fun onNext(t: DataObjResponse<Flight>) {
        t.flightdetail?.let {
            if (it.isNotEmpty()) {
                val flight=it[0]
                flight.changeStatus = "calendar"
                // The insert runs on the io scheduler, and its outcome is not observed.
                Single.fromCallable {
                    SharjahApp.database?.flightDao()?.insert(
                        flight
                    )
                }.subscribeOn(
                    Schedulers.io()
                ).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe()
            }
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }
}
