package com.pingan.bank.libs.fundverify.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to px at the screen's density, rounded.
     */
    public static int dip2px(Context mContext, float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
