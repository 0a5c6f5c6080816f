package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetImageUtil {

    /**
     * Loads an image from the assets by its path, e.g. "images/pa_logo.png"; null if it cannot be
     * read.
     */
    public static Drawable getDrawableByName(Context mContext, String name) {
        try {
            InputStream in = mContext.getAssets().open(name);
            Drawable d = Drawable.createFromStream(in, name);
            in.close();
            return d;
        } catch (IOException e) {
            return null;
        }
    }
}
