package com.briraria.sia.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.briraria.sia.manager.LocaleManager

abstract class BaseActivity<V : BaseMvpView, T : BaseMvpPresenter<V>> : AppCompatActivity(), BaseMvpView {
    /**
     * Wraps the base context before anything reads resources, so strings and layouts resolve in
     * the locale LocaleManager returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so mPresenter must already hold a presenter here. The
        // subclass must implement V itself, because this cast is not checked at runtime.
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

    override fun isNetworkConnected(): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's reference so it does not hold this activity after destruction.
        mPresenter.detachView()
    }

    protected abstract var mPresenter: T
}
