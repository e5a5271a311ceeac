package com.briraria.sia.base

import android.content.Context

interface BaseMvpView {
    /**
     * Non-null by contract, so fragment implementations throw when they are not attached.
     */
    fun getContext(): Context

    fun showLoading()

    fun hideLoading()

    fun showMessage(message: String)

    fun showMessage(resId: Int)

    fun onError(message: String)

    fun onError(resId: Int)

    fun isNetworkConnected(): Boolean
}
