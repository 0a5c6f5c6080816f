/*
 * Stand-in for the maker's PAVolley error helper, which can't be had here: a message for the
 * user from a Volley error.
 */
package com.pingan.bank.libs.pavolley.toolbox;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {

    public static String getMessage(VolleyError error, Context context) {
        if (error instanceof TimeoutError) {
            return "网络请求超时";
        }
        if (error.networkResponse != null) {
            return "服务器错误:" + error.networkResponse.statusCode;
        }
        if (error instanceof NetworkError) {
            return "网络连接失败";
        }
        return "请求失败";
    }
}
