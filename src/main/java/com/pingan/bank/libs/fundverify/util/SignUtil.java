package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SignUtil {

    /**
     * MD5 (hex) of the package's first signing certificate; null when the package or its
     * signature cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSign(Context mContext, String packageName) {
        try {
            Signature[] signatures = mContext.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return MD5Util.getFileMD5String(new ByteArrayInputStream(signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
