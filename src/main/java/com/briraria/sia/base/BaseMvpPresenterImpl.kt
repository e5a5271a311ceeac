package com.briraria.sia.base

open class BaseMvpPresenterImpl<V : BaseMvpView> : BaseMvpPresenter<V> {
    /**
     * Null before attachView and after detachView, so subclasses must null-check before calling
     * the view.
     */
    protected var mView: V? = null

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }
}
