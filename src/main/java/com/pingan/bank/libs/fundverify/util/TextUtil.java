/*
 * Applies a text size in sp and black text color to a TextView, falling back to 14sp for any size
 * below 1, so both 0 and -5 give 14sp.
 */
package com.pingan.bank.libs.fundverify.util;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

public class TextUtil {

    /**
     * @param sp 字体大小
     */
    public static void format(TextView tv, int sp) {
        if (sp < 1) {
            sp = 14;
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.BLACK);
    }

}
