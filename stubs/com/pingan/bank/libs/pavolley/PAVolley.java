/*
 * Stand-in for the maker's PAVolley helper, which can't be had here: one Volley request queue
 * that sends the kit's user agent and keeps cookies. Setting: the system property
 * "pavolley.baseUrl" (for example http://127.0.0.1:8080), when set, replaces the scheme and host
 * of every request; when unset, URLs go as the code gives them.
 */
package com.pingan.bank.libs.pavolley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;

public class PAVolley {

    public static final String BASE_URL_PROPERTY = "pavolley.baseUrl";

    private static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private static RequestQueue queue;

    public static void init(Context context, final String userAgent, boolean debug) {
        if (queue != null) {
            queue.stop();
        }
        CookieHandler.setDefault(cookies);
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                String base = System.getProperty(BASE_URL_PROPERTY);
                return base == null ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", base);
            }
        }) {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                connection.setRequestProperty("User-Agent", userAgent);
                return connection;
            }
        };
        queue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    public static <T> void addToRequestQueue(Request<T> request) {
        queue.add(request);
    }

    /**
     * Cancels the requests with this tag; a null tag cancels all.
     */
    public static void cancelPendingRequests(Object tag) {
        if (tag != null) {
            queue.cancelAll(tag);
            return;
        }
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public static void clearCookies(Context context) {
        cookies.getCookieStore().removeAll();
    }

    /**
     * Hands the queue's cookies to the WebView cookie store.
     */
    public static void syncCookies(Context context) {
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
            webCookies.setCookie(cookie.getDomain(), cookie.toString());
        }
    }
}
