package com.briraria.sia.base;

import android.content.Context;

/**
 * Declared in Java so that Kotlin callers can read getContext() as the property context
 * (mView?.context in the presenters).
 */
public interface BaseMvpView {
    /**
     * Non-null by contract, so fragment implementations throw when they are not attached.
     */
    Context getContext();

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void showMessage(int resId);

    void onError(String message);

    void onError(int resId);

    boolean isNetworkConnected();
}
