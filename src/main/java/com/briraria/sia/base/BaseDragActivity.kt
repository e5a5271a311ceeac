/*
 * Base for swipe-back screens in an MVP setup. It wraps the base context in LocaleManager's
 * locale, ties the presenter's view to onCreate and onDestroy, and gives no-op defaults for the
 * loading, message and error callbacks, which subclasses override to show anything.
 */
package com.briraria.sia.base

import android.content.Context
import android.os.Bundle
import com.briraria.sia.manager.LocaleManager

abstract class BaseDragActivity<V : BaseMvpView, T : BaseMvpPresenter<V>> : SwipeBackActivity(), BaseMvpView {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mPresenter must be ready right after super.onCreate. The subclass must implement V,
        // since the cast is unchecked.
        mPresenter.attachView(this as V)
    }

    override fun getContext(): Context = this

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showMessage(message: String) {

    }

    override fun showMessage(resId: Int) {

    }

    override fun onError(message: String) {

    }

    override fun onError(resId: Int) {

    }

    /**
     * Reports the network as connected without checking it.
     */
    override fun isNetworkConnected(): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the presenter drops its view reference once the activity
        // is being torn down.
        mPresenter.detachView()
    }

    protected abstract var mPresenter: T
}
