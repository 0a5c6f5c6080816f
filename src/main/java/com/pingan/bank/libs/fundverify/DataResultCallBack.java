/*
 * Declares result handlers for a Bundle, JSON or String result, each tagged with its source, plus
 * status codes.
 */
package com.pingan.bank.libs.fundverify;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * <p>
 * 描述： <br>
 * 校验结果回调<br>
 * </p>
 *
 */
public interface DataResultCallBack {

    int SUCCESS = 0x0001;
    int FAILED = -0x0001;
    int NEDDLOGIN = 0x000;

    Bundle callback(int from, Bundle data);

    Bundle callback(int from, JSONObject data);

    Bundle callback(int from, String data);

}
