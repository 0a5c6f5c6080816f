/*
 * Styles a ToggleButton with asset images for the checked and other states, an 18dp-high centered
 * layout and 8sp text, and does nothing when the Context or the button is null.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

public class ToggleUtil {

    public static void setStyle(Context mContext, ToggleButton tgb) {
        if (mContext == null || tgb == null) {
            return;
        }
        StateListDrawable drawable = new StateListDrawable();
        Drawable checkedDrawable = AssetImageUtil.getDrawableByName(mContext, "bg/tg_up.jpg");
        Drawable defaultDrawable = AssetImageUtil.getDrawableByName(mContext, "bg/tg_down.jpg");
        // States are matched in the order they are added, so the checked image must come before
        // the catch-all entry.
        drawable.addState(new int[]{
                        android.R.attr.state_checked},
                checkedDrawable);
        // new int[1] is a state set holding only 0, which matches any state and so serves as the
        // default.
        drawable.addState(new int[1], defaultDrawable);
        tgb.setBackgroundDrawable(drawable);
        // These LinearLayout params assume the button sits inside a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(mContext, 18));
        params.gravity = Gravity.CENTER;
        tgb.setLayoutParams(params);
        tgb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
    }
}
