/*
 * Shared base for the verification pages. After the host activity is created, it pads rootView,
 * gives it a background and loads the asset logo into its pa_logo image. It also offers helpers
 * that build button backgrounds and asset icons sized with DisplayUtil.dip2px(…, 25). Pages talk
 * upward through callBack, sending Bundles keyed by Common.TYPE to raise or drop the lock. Back
 * presses and the exit confirmation end in the empty hooks onBackPressed and exit, which
 * subclasses fill in, and the three DataResultCallBack overloads ignore results unless overridden.
 */
package com.pingan.bank.libs.fundverify;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.pingan.bank.libs.fundverify.util.AssetImageUtil;
import com.pingan.bank.libs.fundverify.util.BackgroundUtil;
import com.pingan.bank.libs.fundverify.util.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * <p>
 * 描述： <br>
 * Fragment基类<br>
 * </p>
 */
public class BaseFragment extends Fragment implements DataResultCallBack{

    /**
     * Receiver for lock requests from showLock and hideLock; when it is null, those calls do
     * nothing.
     */
    protected CallBack callBack;
    /**
     * Kept so the Cancel listener can dismiss the dialog that exitConfirm created; each
     * exitConfirm call replaces it.
     */
    protected AlertDialog mExitAlertDialog;
    /**
     * Must be assigned before onActivityCreated, or the padding, background and logo steps are all
     * skipped.
     */
    protected View rootView;

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int padding = DisplayUtil.dip2px(getActivity(), 5);
        if (rootView != null) {
            rootView.setPadding(padding, padding, padding, padding);
            // The background is applied only when BackgroundUtil returns one; a null result leaves
            // the view's existing background.
            GradientDrawable gd = BackgroundUtil
                    .getCommonBackgroundDrawable(getActivity());
            if (gd != null) {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable; the NewApi suppression lets both calls sit together.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.setBackground(gd);
                } else {
                    rootView.setBackgroundDrawable(gd);
                }
            }
            // rootView's layout has to contain a pa_logo view; the image is scaled to fit inside
            // it, and the view's bounds follow the image's proportions.
            ImageView logo = rootView.findViewById(R.id.pa_logo);
            logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            logo.setAdjustViewBounds(true);
            Drawable d = AssetImageUtil.getDrawableByName(getActivity(), "images/pa_logo.png");
            logo.setImageDrawable(d);
        }
    }

    /**
     * Default handlers for each result source return null and act on nothing; a page that expects
     * results overrides the overload it needs.
     */
    @Override
    public Bundle callback(int from, Bundle data) {
        return null;
    }

    @Override
    public Bundle callback(int from, JSONObject data) {
        return null;
    }

    @Override
    public Bundle callback(int from, String data) {
        return null;
    }

    /**
     * Both button helpers pass getActivity() to BackgroundUtil, so call them only while the
     * fragment is attached, since getActivity() is null once it is detached.
     */
    protected GradientDrawable getButtonActiveBackgroundDrawable() {
        return BackgroundUtil.getButtonActiveBackgroundDrawable(getActivity());
    }

    protected GradientDrawable getButtonDisableBackgroundDrawable() {
        return BackgroundUtil.getButtonDisableBackgroundDrawable(getActivity());
    }

    /**
     * Opens the asset, decodes it, closes the stream, then sets bounds of
     * DisplayUtil.dip2px(activity, 25) on each side; an IOException from the assets leaves the
     * result null.
     */
    protected Drawable getPasswordDrawable() {
        Drawable d = null;
        try {
            InputStream in = getResources().getAssets().open("images/password.png");
            d = Drawable.createFromStream(in, "src");
            in.close();
            d.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 25), DisplayUtil.dip2px(getActivity(), 25));
        } catch (IOException e) {
        }
        return d;
    }

    /**
     * Same steps as getPasswordDrawable, for the phone asset.
     */
    protected Drawable getPhoneDrawable() {
        Drawable d = null;
        try {
            InputStream in = getResources().getAssets().open("images/phone.png");
            d = Drawable.createFromStream(in, "src");
            in.close();
            d.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 25), DisplayUtil.dip2px(getActivity(), 25));
        } catch (IOException e) {
        }
        return d;
    }

    /**
     * Same steps as getPasswordDrawable, for the username asset.
     */
    protected Drawable getUserDrawable() {
        Drawable d = null;
        try {
            InputStream in = getResources().getAssets().open("images/username.png");
            d = Drawable.createFromStream(in, "src");
            in.close();
            d.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 25), DisplayUtil.dip2px(getActivity(), 25));
        } catch (IOException e) {
        }
        return d;
    }

    /**
     * Sends a Bundle whose Common.TYPE is TYPE_Show_Lock; FundVerifyActivity.callback answers that
     * type by calling its own showLock.
     */
    protected void showLock() {
        if (callBack != null) {
            Bundle data = new Bundle();
            data.putInt(Common.TYPE, Common.TYPE_Show_Lock);
            callBack.callback(data);
        }
    }

    /**
     * The counterpart of showLock, sending TYPE_Hide_Lock, which FundVerifyActivity.callback turns
     * into hideLock.
     */
    protected void hideLock() {
        if (callBack != null) {
            Bundle data = new Bundle();
            data.putInt(Common.TYPE, Common.TYPE_Hide_Lock);
            callBack.callback(data);
        }
    }

    /**
     * Asks whether to quit: the confirm button runs exit(), which is empty here, and Cancel
     * dismisses mExitAlertDialog.
     */
    @SuppressLint("NewApi")
	protected void exitConfirm() {
        AlertDialog.Builder builder;
        // The themed Builder constructor and the Holo panel theme need API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Panel);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setMessage("您确定要退出吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The field is set at create time, before show, so it points at this dialog
                    // when Cancel is pressed; any exception from dismiss is swallowed.
                    mExitAlertDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        mExitAlertDialog = builder.create();
        // A failure to show is printed and not rethrown, leaving the dialog created but not
        // displayed.
        try {
            mExitAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook run by the confirm button; empty here, so each subclass decides what exiting means.
     */
    protected void exit() {

    }
    
    /**
     * Called by FundVerifyActivity.onBackPressed on the current page; it is empty here, so Back
     * does nothing unless a page overrides it.
     */
    public void onBackPressed() {
    	
    }
}
