/*
 * Hosts the verification pages in an untitled, transparent window and switches among them as pages
 * send Bundles to callback. onCreate turns the launch extras into a FormData, checks the passed
 * sign against SignUtil's sign for source, and on a match opens the page named by Common.TYPE; any
 * failure finishes with Result_CheckFailed. mFragment tracks the page that receives Back. A switch
 * made from the default page hides that page and stacks the new one, so TYPE_BACK can pop back to
 * it. On destroy, cookies and pending PAVolley requests are cleared.
 */
package com.pingan.bank.libs.fundverify;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pingan.bank.libs.fundverify.fragment.DefaultFragment;
import com.pingan.bank.libs.fundverify.fragment.ForgetPwdFragment;
import com.pingan.bank.libs.fundverify.fragment.ModifyPwdFragment;
import com.pingan.bank.libs.fundverify.fragment.SetPwdFragment;
import com.pingan.bank.libs.fundverify.model.FormData;
import com.pingan.bank.libs.fundverify.model.SerializableData;
import com.pingan.bank.libs.fundverify.util.SignUtil;
import com.pingan.bank.libs.pavolley.PAVolley;

/**
 * <p>
 * 描述： <br>
 * 验证码问题主界面<br>
 * </p>
 *
 */
public class FundVerifyActivity extends BaseActivity {

    /**
     * The page that currently gets Back presses; each page switch in callback sets it, and after a
     * restore it is looked up in the container.
     */
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocking is skipped only when Common.isDebug is set, which is a different flag from the
        // PAFundVerify.isDebug() used in Common.
        if (!Common.isDebug) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
        }
        // requestWindowFeature must run before setContentView below, or the window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout root = new LinearLayout(this);
        // 4369 is the container id that every fragment transaction and the restore lookup use, so
        // all of them must keep matching this value.
        root.setId(4368);
        LinearLayout container = new LinearLayout(this);
        container.setId(4369);
        container.setOrientation(LinearLayout.VERTICAL);
        // The container takes the screen's full pixel size with 5% side padding; for example, a
        // 1080-pixel-wide screen gets (int)(1080 * 0.05) = 54 pixels on each side, leaving 972 for
        // the page.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        container.setLayoutParams(lp);
        container.setPadding((int)(dm.widthPixels * 0.05), 0, (int)(dm.widthPixels * 0.05), 0);
        container.setGravity(Gravity.CENTER);
        root.addView(container);
        setContentView(root);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The Holo theme needs API 11.
            mDialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Panel);
        } else {
            mDialog = new ProgressDialog(this);
        }
        ((ProgressDialog)mDialog).setMessage("加载中...");
        mDialog.setCanceledOnTouchOutside(false);

        // 获取传入的参数
        Bundle extras = getIntent().getExtras();
        // The data extra must hold a map with orderid, P2PCode, thirdCustId, custAccId and mobile,
        // each read with toString; orig is copied only when present. The FormData is stored back
        // under Common.FORM, so pages receive it inside the same extras.
        if (extras != null) {
            if (extras.containsKey("data")) {
                SerializableData data = (SerializableData) extras
                        .getSerializable("data");
                FormData form = new FormData();
                form.setOrderid(data.getMapData().get("orderid").toString());
                form.setP2PCode(data.getMapData().get("P2PCode").toString());
                form.setThirdCustId(data.getMapData().get("thirdCustId").toString());
                form.setCustAccId(data.getMapData().get("custAccId").toString());
                form.setMobile(data.getMapData().get("mobile").toString());
                if (data.getMapData().containsKey("orig")) {
                    form.setOrig(data.getMapData().get("orig").toString());
                }
                extras.putSerializable(Common.FORM, form);
            }
            if (extras.containsKey("source")) {
            	String source = extras.getString("source");
                // Extras are acted on only when the passed sign equals, ignoring case, the sign
                // computed for source. Otherwise no fragment is added and the activity finishes
                // with Result_CheckFailed.
                String sign = SignUtil.getSign(this, source);
                if (extras.containsKey("sign")
                      && extras.getString("sign").equalsIgnoreCase(sign)) {
                    // 匹配成功
                	if (extras.containsKey(Common.TYPE)) {
                        // An existing type is written back with getInt's value; a missing one
                        // becomes TYPE_DEFAULT, so the default page opens.
                        extras.putInt(Common.TYPE, extras.getInt(Common.TYPE));
                    } else {
                        extras.putInt(Common.TYPE, Common.TYPE_DEFAULT);
                    }
                    // On a fresh start the extras go straight to callback, which adds the first
                    // page; on a restore the pages already exist, and adding them again would
                    // stack duplicates.
                    if (savedInstanceState == null) {
                        callback(extras);
                    } else {
                        // The fragment manager has restored the pages; the top one takes Back.
                        mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(4369);
                    }
                    // Returning here skips the failure path below.
                    return;
                }
            }
        }
        // With no extras, no source, or a sign that is missing or doesn't match, the activity
        // finishes with Result_CheckFailed.
        setResult(Common.Result_CheckFailed);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is only forwarded to the current page; this method never finishes the activity, so
        // leaving is up to the page.
        if (mFragment != null) {
        	mFragment.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed and routed through onBackPressed, so the platform's default
        // handling of it never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.d("FundVerify", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("FundVerify", "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Failures are only logged, so super.onDestroy still runs.
        try {
            Log.i("FundVerify", "!!!clear cookies!!!");
            PAVolley.clearCookies(this);
            PAVolley.cancelPendingRequests(null);
        } catch (Exception e) {
            Log.e("FundVerify", "clear cookies error: " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public Bundle callback(Bundle data) {
        if (data != null) {
            int type = data.getInt(Common.TYPE, Common.TYPE_UNDEFINE);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (type) {
                case Common.TYPE_Hide_Lock:
                    hideLock();
                    break;
                case Common.TYPE_Show_Lock:
                    showLock();
                    break;
                // The default page is always added, never replaced, with no back-stack entry; its
                // tag "default" is what TYPE_BACK later finds it by.
                case Common.TYPE_DEFAULT:
                    hideLock();
                    mFragment = DefaultFragment.getInstance(data);
                    ft.add(4369, mFragment, "default");
                    try {
                        // commitAllowingStateLoss lets the switch go through even after state is
                        // saved, but the change can then be lost if the activity is restored.
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        Log.e("Fragment", e.getMessage());
                    }
                    break;
                case Common.TYPE_SETPWD:
                    hideLock();
                    // With no current page, the new page is simply added. Coming from the default
                    // page (TYPE_FROM equals TYPE_DEFAULT), the current page is hidden and the new
                    // one is added on the back stack so TYPE_BACK can return. Otherwise replace
                    // removes every page in the container, hidden ones included, and records no
                    // back-stack entry.
                    if (mFragment == null) {
                        mFragment = SetPwdFragment.getInstance(data);
                        ft.add(4369, mFragment, "setpwd");
                    } else {
                    	//mFragment 存在
                        if (data.containsKey(Common.TYPE_FROM) && Common.TYPE_DEFAULT == data.getInt(Common.TYPE_FROM)) {
                            ft.hide(mFragment);
                            mFragment = SetPwdFragment.getInstance(data);
                            ft.add(4369, mFragment, "setpwd");
                            ft.addToBackStack(null);
                        } else {
                            mFragment = SetPwdFragment.getInstance(data);
                            ft.replace(4369, mFragment, "setpwd");
                        }
                    }
                    try {
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        Log.e("Fragment", e.getMessage());
                    }
                    break;
                case Common.TYPE_MODIFYPWD:
                    hideLock();
                    // The same three cases as TYPE_SETPWD, for the modify-password page.
                    if (mFragment == null) {
                        mFragment = ModifyPwdFragment.getInstance(data);
                        ft.add(4369, mFragment, "modifypwd");
                    } else {
                    	//mFragment 存在
                        if (data.containsKey(Common.TYPE_FROM) && Common.TYPE_DEFAULT == data.getInt(Common.TYPE_FROM)) {
                            ft.hide(mFragment);
                            mFragment = ModifyPwdFragment.getInstance(data);
                            ft.add(4369, mFragment, "modifypwd");
                            ft.addToBackStack(null);
                        } else {
                            mFragment = ModifyPwdFragment.getInstance(data);
                            ft.replace(4369, mFragment, "modifypwd");
                        }
                    }
                    try {
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        Log.e("Fragment", e.getMessage());
                    }
                    break;
                case Common.TYPE_FORGETPWD:
                    hideLock();
                    // The same three cases as TYPE_SETPWD, for the forgot-password page.
                    if (mFragment == null) {
                        mFragment = ForgetPwdFragment.getInstance(data);
                        ft.add(4369, mFragment, "forgetpwd");
                    } else {
                    	//mFragment 存在
                        if (data.containsKey(Common.TYPE_FROM) && Common.TYPE_DEFAULT == data.getInt(Common.TYPE_FROM)) {
                            ft.hide(mFragment);
                            mFragment = ForgetPwdFragment.getInstance(data);
                            ft.add(4369, mFragment, "forgetpwd");
                            ft.addToBackStack(null);
                        } else {
                            mFragment = ForgetPwdFragment.getInstance(data);
                            ft.replace(4369, mFragment, "forgetpwd");
                        }
                    }
                    try {
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        Log.e("Fragment", e.getMessage());
                    }
                    break;
                // Popping undoes the last stacked switch: it removes the page added from the
                // default page and reverses the hide. The default page is then found by tag and
                // shown in a separate commit; any exception, such as no page tagged "default", is
                // printed and swallowed.
                case Common.TYPE_BACK:
                    hideLock();
                    try {
                    	/**
                    	 * 并没有finish Activity
                    	 *  popBackStackImmediate()立即将之前已经隐藏的Fragment重新显示出来
                    	 *  
                    	 *  2.显示 之前的Fragment
                    	 */
                        getSupportFragmentManager().popBackStackImmediate();
                        mFragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag("default");
                        ft.show(mFragment);
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        return super.callback(data);
    }

}
