/*
 * RxJava Consumer whose subclasses must implement both accept and call.
 */
package com.briraria.sia.helper

import io.reactivex.functions.Consumer

abstract class ErrorAction<T> : Consumer<T> {
    abstract fun call(throwable: T)
}
