/*
 * Base screen that owns an optional lock dialog: showLock and hideLock show or dismiss it and do
 * nothing while mDialog is null, and callback answers every request with null.
 */
package com.pingan.bank.libs.fundverify;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * <p>
 * 描述： <br>
 * Activity基类，持有加载锁对话框<br>
 * </p>
 */
public class BaseActivity extends FragmentActivity implements CallBack {

    /**
     * The lock dialog; subclasses create it.
     */
    protected Dialog mDialog;

    protected void showLock() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    protected void hideLock() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public Bundle callback(Bundle data) {
        return null;
    }
}
