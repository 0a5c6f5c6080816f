/*
 * Supplies a timestamp, and optionally a server token, to a caller through the two gotTimestamp
 * callbacks. getTimestampRandom builds a POST request whose listeners read TimestampRandom and,
 * when withToken is set, pass it on to getToken. The method itself answers at once with the local
 * clock through the one-argument callback. getToken queues its request through PAVolley and
 * answers through the two-argument callback, carrying along any timestamp it was given and a token
 * read from _tokenName, or null when no token is obtained.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.widget.Toast;

import com.pingan.bank.libs.pavolley.PAVolley;
import com.pingan.bank.libs.pavolley.toolbox.VolleyErrorHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampAndTokenUtil {
    /**
     * Both arguments are checked before any request is built, so a null callback or Context fails
     * at once with IllegalArgumentException rather than later inside a listener.
     */
    public static void getTimestampRandom(final Context mContext, final TimeastampAndTokenBack back, final boolean withToken) {
        if (back == null) {
            throw new IllegalArgumentException("No Back for Timaestamp!!!");
        }
        if (mContext == null) {
            throw new IllegalArgumentException("Context for Timaestamp is NULL!!!");
        }
        StringRequest request = new StringRequest(Request.Method.POST,
                "",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("FundVerify: timastamp: %s", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.has("TimestampRandom")) {
                                if (withToken) {
                                    getToken(mContext, back, jo.get("TimestampRandom").toString());
                                } else {
                                    back.gotTimestamp(jo.getString("TimestampRandom"));
                                }
                            } else {
                                if (withToken) {
                                    // Without a timestamp, the token path still asks for a token
                                    // by calling getToken with no extra argument, so the timestamp
                                    // reported is null.
                                    getToken(mContext, back);
                                } else {
                                    Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                                    back.gotTimestamp(null);
                                }
                            }
                        } catch (JSONException e) {
                            // Unparsable JSON is handled like a missing key: the token path still
                            // fetches a token, and otherwise a toast is shown and the caller gets
                            // a null timestamp.
                            if (withToken) {
                                getToken(mContext, back);
                            } else {
                                Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                                back.gotTimestamp(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("FundVerify: timastamp error: %s", VolleyErrorHelper.getMessage(error, mContext));
                Toast.makeText(mContext, VolleyErrorHelper.getMessage(error, mContext), Toast.LENGTH_LONG).show();
                // A network error shows the helper's message. In the token path the token is still
                // requested, so a failed timestamp does not block the token.
                if (withToken) {
                    getToken(mContext, back);
                } else {
                    back.gotTimestamp(null);
                }
            }
        });
        // the request is not queued; the local time is used as the timestamp
        back.gotTimestamp(Calendar.getInstance().getTimeInMillis() + "");
    }

    /**
     * The varargs parameter makes the timestamp optional. With no argument the array is empty and
     * null is reported; otherwise only the first element is used.
     */
    private static void getToken(final Context mContext, final TimeastampAndTokenBack back, final String... timestamp) {
        if (back == null) {
            throw new IllegalArgumentException("No Back for Timaestamp!!!");
        }
        if (mContext == null) {
            throw new IllegalArgumentException("Context for Timaestamp is NULL!!!");
        }
        StringRequest request = new StringRequest(Request.Method.POST,
                "",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("FundVerify: GenToken: %s", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.has("_tokenName")) {
                                // This also covers a caller passing null explicitly, in which case
                                // the varargs array itself is null.
                                if (timestamp == null || timestamp.length <= 0) {
                                    back.gotTimestamp(null, jo.getString("_tokenName"));
                                } else {
                                    back.gotTimestamp(timestamp[0], jo.getString("_tokenName"));
                                }
                            } else {
                                // A reply without _tokenName still answers the caller, keeping the
                                // timestamp and passing a null token, so callers must allow for a
                                // null token.
                                Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                                if (timestamp == null || timestamp.length <= 0) {
                                    back.gotTimestamp(null, null);
                                } else {
                                    back.gotTimestamp(timestamp[0], null);
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                            if (timestamp == null || timestamp.length <= 0) {
                                back.gotTimestamp(null, null);
                            } else {
                                back.gotTimestamp(timestamp[0], null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("FundVerify: timastamp error: %s", VolleyErrorHelper.getMessage(error, mContext));
                Toast.makeText(mContext, VolleyErrorHelper.getMessage(error, mContext), Toast.LENGTH_LONG).show();
                if (timestamp == null || timestamp.length <= 0) {
                    back.gotTimestamp(null, null);
                } else {
                    back.gotTimestamp(timestamp[0], null);
                }
            }
        });
        // Queued through PAVolley, so one of the listeners above answers the caller once the
        // response or error arrives.
        PAVolley.addToRequestQueue(request);
    }

    /**
     * Callers implement both methods: getTimestampRandom calls the one-argument form itself, and
     * getToken calls the two-argument form.
     */
    public interface TimeastampAndTokenBack {

        void gotTimestamp(String timestamp);

        void gotTimestamp(String timestamp, String token);

    }
}
