package com.briraria.sia.ui.flight

import com.briraria.sia.SharjahApp
import com.briraria.sia.model.Flight
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Stores the constructor's flight, not the one received, once the source succeeds.
 */
class FlightUpdateObserver(private val updated: Flight) : SingleObserver<Flight> {
    override fun onSuccess(t: Flight) {
        // The database write runs on the io scheduler. Nothing happens if the database is null
        // or the write fails.
        Single.fromCallable { SharjahApp.database?.flightDao()?.update(updated) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { it.printStackTrace() })
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
    }

}
