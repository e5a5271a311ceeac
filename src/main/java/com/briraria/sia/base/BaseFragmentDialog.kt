/*
 * Base for MVP bottom-sheet dialogs, wired like BaseFragment: the presenter gets the view in
 * onAttach and drops it in onDetach, and the callbacks are no-ops by default.
 */
package com.briraria.sia.base

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseFragmentDialog<V : BaseMvpView, T : BaseMvpPresenter<V>> : BottomSheetDialogFragment(), BaseMvpView {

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
     * The !! throws if this is called before onAttach or after onDetach.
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
