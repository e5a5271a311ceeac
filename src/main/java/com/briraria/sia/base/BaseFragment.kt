/*
 * Base for MVP fragments. The presenter holds the view from onAttach to onDetach, so it can call
 * back before the fragment's view hierarchy exists. The loading, message and error callbacks do
 * nothing unless a subclass overrides them.
 */
package com.briraria.sia.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment<V : BaseMvpView, T : BaseMvpPresenter<V>> : Fragment(), BaseMvpView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Fragment() has no layout id, so this returns null until a subclass inflates its own
        // layout.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast is unchecked, so the subclass must implement V.
        mPresenter.attachView(this as V)
    }

    override fun onDetach() {
        super.onDetach()
        mPresenter.detachView()
    }

    /**
     * The !! throws when this is called while the fragment has no host.
     */
    override fun getContext(): Context = super.getContext()!!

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

    override fun isNetworkConnected(): Boolean = false

    protected abstract var mPresenter: T
}
