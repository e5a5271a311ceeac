/*
 * Contract for presenters: attach a view, then detach it later.
 */
package com.briraria.sia.base

interface BaseMvpPresenter<in V : BaseMvpView> {
    fun attachView(view: V)

    fun detachView()
}
