/*
 * Shared Robolectric fixture: before each test it builds a host activity, gives its package a
 * signing certificate and creates the kit; it then offers a full set of caller fields, a helper
 * that starts a check and opens the launched screen, and a looper-driven wait for asynchronous
 * replies.
 */
package com.pingan.bank.libs.fundverify;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public abstract class KitTestBase {

    static final String MOBILE = "13800001234";

    HostActivity host;
    PAFundVerify kit;

    @Before
    public void createKit() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Set before the kit is constructed, so any signature read from the host package finds one
        // certificate.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100c3")};
        kit = new PAFundVerify(host, "appkey-1", true);
    }

    /**
     * All six fields a check carries; tests remove or blank entries to provoke refusals.
     */
    static HashMap<String, String> fields() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("orderid", "ORDER-1");
        data.put("P2PCode", "P2P");
        data.put("thirdCustId", "CUST-1");
        data.put("custAccId", "ACC-1");
        data.put("mobile", MOBILE);
        data.put("orig", "ORIG-1");
        return data;
    }

    /** Starts a check of this type as the host does, and opens the screen it launches. */
    FundVerifyActivity open(int type) {
        kit.start(host, fields(), type);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        FundVerifyActivity activity = Robolectric.buildActivity(FundVerifyActivity.class, intent).setup().get();
        // Runs what the new screen posted, so its page fragment is attached before the caller
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper, where Volley delivers replies, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with 10 ms sleeps, roughly five seconds, before failing with the
        // latest toast to help diagnose.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    static Callable<Boolean> toast(final String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }
}
