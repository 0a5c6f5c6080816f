/*
 * Builds rounded-rectangle backgrounds for form boxes and buttons, sizing corners and borders in
 * dp through DisplayUtil.dip2px so they scale with screen density. Each method rejects a null
 * Context with IllegalArgumentException and returns a new drawable on every call, so a caller can
 * change one without affecting the others.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class BackgroundUtil {

    public static GradientDrawable getCommonBackgroundDrawable(Context mContext) {
        if (mContext == null) {
            throw new IllegalArgumentException("Common BackgroundDrawable Context is null !!!");
        }
        // A gradient from one color to the same color paints a solid fill.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.WHITE, Color.WHITE});
        gradientDrawable.setCornerRadius(DisplayUtil.dip2px(mContext, 5));
        // The last two arguments set a dash length and a gap of 1 pixel each, which gives a finely
        // dashed 1dp border.
        gradientDrawable.setStroke(DisplayUtil.dip2px(mContext, 1), Color.parseColor("#cccccc"), 1, 1);
        return gradientDrawable;
    }

    public static GradientDrawable getButtonActiveBackgroundDrawable(Context mContext) {
        if (mContext == null) {
            throw new IllegalArgumentException("Button Active BackgroundDrawable Context is null !!!");
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xffff6600, 0xffff6600});
        // Button shapes use a 2dp corner radius, against 5dp for the common box.
        gradientDrawable.setCornerRadius(DisplayUtil.dip2px(mContext, 2));
        gradientDrawable.setStroke(DisplayUtil.dip2px(mContext, 1), Color.parseColor("#ebebef"), 1, 1);
        return gradientDrawable;
    }

    public static GradientDrawable getButtonDisableBackgroundDrawable(Context mContext) {
        if (mContext == null) {
            throw new IllegalArgumentException("Button Disable BackgroundDrawable Context is null !!!");
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.LTGRAY, Color.LTGRAY});
        gradientDrawable.setCornerRadius(DisplayUtil.dip2px(mContext, 2));
        gradientDrawable.setStroke(DisplayUtil.dip2px(mContext, 1), Color.parseColor("#ebebef"), 1, 1);
        return gradientDrawable;
    }

    public static GradientDrawable getCodeButtonBackgroundDrawable(Context mContext) {
        if (mContext == null) {
            throw new IllegalArgumentException("Button Disable BackgroundDrawable Context is null !!!");
        }
        // Unlike the other shapes, this one sets no stroke, so it has no border.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xffADC2DD, 0xffADC2DD});
        gradientDrawable.setCornerRadius(DisplayUtil.dip2px(mContext, 5));
        return gradientDrawable;
    }
}
