/*
 * Writes each request parameter as a debug log line.
 */
package com.pingan.bank.libs.fundverify.util;

import android.util.Log;

import java.util.Map;

public class LogTool {

    /**
     * Logs each entry of a request's parameters.
     */
    public static void printMap(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Tag FundVerify, one "key = value" line per entry, in the map's iteration order.
            Log.d("FundVerify", entry.getKey() + " = " + entry.getValue());
        }
    }
}
