package com.briraria.sia.base

open class BaseMvpPresenterImpl<V : BaseMvpView> : BaseMvpPresenter<V> {
    /**
     * Null before attachView and after detachView, so subclasses must null-check before calling
     * the view.
     */
    protected var mView: V? = null

    /**
     * The view as LandingPresenter reads it; the same value as mView.
     */
    @JvmName("mViewOrNull")
    protected fun getMView(): V? = mView

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }
}
