/*
 * Tests of the kit's entry points and helpers: the constructor's argument and package-file checks,
 * which fields start refuses and how it reports them to the host, the intent it launches, and
 * small utilities a caller uses. Package files are checked by pointing the host's sourceDir at a
 * zip built from the module's own assets with one file missing or changed.
 */
package com.pingan.bank.libs.fundverify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pingan.bank.libs.fundverify.fragment.DefaultFragment;
import com.pingan.bank.libs.fundverify.model.FormData;
import com.pingan.bank.libs.fundverify.util.BackgroundUtil;
import com.pingan.bank.libs.fundverify.util.SAEditTextUtils;
import com.pingan.bank.libs.fundverify.util.TextUtil;
import com.pingan.bank.libs.fundverify.util.TimestampAndTokenUtil;
import com.pingan.bank.libs.fundverify.util.ToggleUtil;
import com.sa.isecurity.plugin.SAEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PAFundVerifyTest extends KitTestBase {

    @Test
    public void createChecksArgumentsAndPackageFiles() throws Exception {
        // A null context and an empty appKey are each refused with a RuntimeException naming the
        // problem.
        assertRefused(null, "appkey", "Context is Null");
        assertRefused(host, "", "appKey is Null");

        // sourceDir leads the kit to this zip; without assets/xieyi.html it reports the missing
        // file, and with altered content it reports a failed file check.
        host.getApplicationInfo().sourceDir = packageZip(null);
        assertRefused(host, "appkey", "缺失文件 assets/xieyi.html");
        host.getApplicationInfo().sourceDir = packageZip("<html>changed</html>");
        assertRefused(host, "appkey", "文件校验失败 assets/xieyi.html");
    }

    @Test
    public void startReportsTheFirstMissingOrBlankField() {
        HashMap<String, String> data = fields();
        data.remove("P2PCode");
        // This first request has two faults, but only the missing P2PCode is reported; in the
        // second, a lone space counts as a blank mobile.
        data.put("mobile", " ");
        kit.start(host, data, PAFundVerify.TYPE_SET_PASSWORD);
        data = fields();
        data.put("mobile", " ");
        kit.start(host, data, PAFundVerify.TYPE_SET_PASSWORD);
        data = fields();
        data.remove("orig");
        // orig is required for TYPE_DEFAULT, while startLaunchesThePageOfTheType shows the
        // forget-password type accepts its absence.
        kit.start(host, data, PAFundVerify.TYPE_DEFAULT);

        assertEquals(Arrays.asList("failed:未包含第三方平台ID，不能处理该请求", "failed:会员手机号为空，不能处理该请求",
                "failed:未包含orig，不能处理该请求"), host.calls);
        // None of the refused requests launched the screen.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void startLaunchesThePageOfTheType() {
        HashMap<String, String> data = fields();
        data.remove("orig");
        kit.start(host, data, PAFundVerify.TYPE_FORGET_PASSWORD);

        // An accepted start reports start then finish to the host, in that order, before the
        // screen has been built.
        assertEquals(Arrays.asList("start", "finish"), host.calls);
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(FundVerifyActivity.class.getName(), intent.getComponent().getClassName());
        // The type and appkey travel to the screen as intent extras.
        assertEquals(515, intent.getIntExtra("type", 0));
        assertEquals("appkey-1", intent.getStringExtra("appkey"));
        FundVerifyActivityTest.page(Robolectric.buildActivity(FundVerifyActivity.class, intent).setup().get(), "forgetpwd");
    }

    @Test
    public void helpersACallerUses() throws Exception {
        ToggleButton toggle = new ToggleButton(host);
        ToggleUtil.setStyle(host, toggle);
        StateListDrawable states = (StateListDrawable) toggle.getBackground();
        assertEquals(2, states.getStateCount());
        assertArrayEquals(new int[]{android.R.attr.state_checked}, states.getStateSet(0));
        assertTrue(states.getStateDrawable(0) instanceof BitmapDrawable);
        assertTrue(states.getStateDrawable(1) instanceof BitmapDrawable);

        // Fixed outputs for a string and for null; null is accepted without throwing.
        assertEquals("9635491234", DefaultFragment.toFixedIntStr("abc"));
        assertEquals("91234", DefaultFragment.toFixedIntStr(null));

        FormData form = new FormData();
        form.setP2PCode("P2P");
        form.setThirdCustId("CUST-1");
        // The security code is P2PCode followed by thirdCustId, so P2P and CUST-1 give P2PCUST-1,
        // the key PagesTest uses for pins.
        assertEquals("P2PCUST-1", form.getSecurityCode());
        // Key order is asserted, so the map keeps insertion order; 'V' ends with orig, while 'C'
        // adds oldPassword and has no orig.
        assertEquals(Arrays.asList("orderid", "type", "P2PCode", "thirdCustId", "custAccId", "mobile", "newPassword", "checkCode", "orig"),
                new ArrayList<String>(form.getBaseParams('V').keySet()));
        assertEquals(Arrays.asList("orderid", "type", "P2PCode", "thirdCustId", "custAccId", "mobile", "newPassword", "oldPassword", "checkCode"),
                new ArrayList<String>(form.getBaseParams('C').keySet()));
        // Type letter '4' gives a type value of S4.
        assertEquals("S4", form.getBaseParams('4').get("type"));

        final List<String> got = new ArrayList<String>();
        long before = System.currentTimeMillis();
        TimestampAndTokenUtil.getTimestampRandom(host, new TimestampAndTokenUtil.TimeastampAndTokenBack() {
            public void gotTimestamp(String timestamp) {
                got.add(timestamp);
            }

            public void gotTimestamp(String timestamp, String token) {
                fail();
            }
        }, false);
        // With false, only the one-argument callback fires, and it has fired by the time the call
        // returns, carrying a millisecond time no earlier than before.
        assertTrue(Long.parseLong(got.get(0)) >= before);

        SAEditText field = new SAEditText(host);
        field.setText("abc123");
        // The same text passes the account setup but the fund-verify setup reports -2.
        assertEquals(0, SAEditTextUtils.initSAEditTextForAccount(field).verify());
        assertEquals(-2, SAEditTextUtils.initSAEditTextForFundVerify(field).verify());

        TextView text = new TextView(host);
        TextUtil.format(text, 0);
        // Format style 0 gives 14sp text, i.e. 14 times scaledDensity in pixels, in black.
        assertEquals(14 * host.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertArrayEquals(new int[]{0xffff6600, 0xffff6600}, BackgroundUtil.getButtonActiveBackgroundDrawable(host).getColors());
        // Stripping the android_asset URL prefix leaves an asset path that must open.
        host.getAssets().open(Common.URL_Xieyi.replace("file:///android_asset/", "")).close();
    }

    private static void assertRefused(HostActivity activity, String appKey, String message) {
        try {
            new PAFundVerify(activity, appKey, true);
            // fail throws an AssertionError, which the RuntimeException catch below does not
            // swallow.
            fail("created");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    /** A package zip holding the kit's assets, without xieyi.html or with it changed. */
    private static String packageZip(String xieyi) throws Exception {
        File zip = File.createTempFile("host", ".apk");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[]{"bg/tg_down.jpg", "bg/tg_up.jpg", "images/pa_logo.png", "images/password.png",
                "images/phone.png", "images/username.png", "xieyi.html"}) {
            // The path is relative to the working directory, so the tests must run from the module
            // root.
            byte[] bytes = Files.readAllBytes(new File("src/main/assets", name).toPath());
            if (name.equals("xieyi.html")) {
                if (xieyi == null) {
                    continue;
                }
                bytes = xieyi.getBytes("UTF-8");
            }
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(bytes);
        }
        out.close();
        return zip.getPath();
    }
}
