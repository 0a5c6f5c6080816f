/*
 * End-to-end tests of the four pages against a local BankService whose base URL reaches the kit
 * through a system property: a test types passwords into the secure fields, asks for an SMS code,
 * reads the code the server issued for MOBILE and submits. They check the result code and stored
 * password, local validation before any request, server refusals, the resend countdown, back
 * confirmation, and how each page resets after a server error.
 */
package com.pingan.bank.libs.fundverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pingan.bank.corporbank.BankService;
import com.pingan.bank.libs.pavolley.PAVolley;
import com.sa.isecurity.plugin.SAEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PagesTest extends KitTestBase {

    /**
     * Equals the security code built from fields(), P2PCode plus thirdCustId; pins are computed
     * under it so they match what the pages send.
     */
    private static final String KEY = "P2PCUST-1";
    /**
     * The server's reply to a verified payment, expected verbatim in the result intent.
     */
    private static final String PAYMENT_OK = "{\"flag\":\"1\",\"remark\":\"验证成功\"}";

    private BankService server;

    @Before
    public void startServer() throws Exception {
        server = new BankService();
        // Every test gets a fresh server, and the property is cleared afterwards so later tests
        // never reach a stopped one.
        System.setProperty(PAVolley.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(PAVolley.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void paymentPageConfirmsWithPasswordAndSms() throws Exception {
        FundVerifyActivity activity = open(PAFundVerify.TYPE_DEFAULT);
        View page = FundVerifyActivityTest.page(activity, "default");
        // The server holds the pin of abcd1234 for account ACC-1, the custAccId in fields(), so
        // the same entry verifies.
        server.setPassword("ACC-1", type(page, R.id.pa_et_psw, "abcd1234").getPinValue(KEY));

        submitWithSms(page, R.id.pa_btn_send, R.id.pa_et_checkCode);

        waitFor(activity::isFinishing);
        // The same result code storeNewPassword expects after a successful submit.
        assertEquals(4101, shadowOf(activity).getResultCode());
        assertEquals(PAYMENT_OK, shadowOf(activity).getResultIntent().getStringExtra("pay_result_data_back"));
    }

    @Test
    public void setPageStoresThePassword() throws Exception {
        storeNewPassword(PAFundVerify.TYPE_SET_PASSWORD, "setpwd", R.id.et_psw_1, R.id.et_psw, R.id.pa_btn_send, R.id.et_checkCode);
    }

    @Test
    public void changePageOpenedFromPaymentPageReturnsThere() throws Exception {
        FundVerifyActivity activity = open(PAFundVerify.TYPE_DEFAULT);
        // Opening the change page from the payment page hides the payment page rather than
        // removing it.
        FundVerifyActivityTest.page(activity, "default").findViewById(R.id.pa_btn_modifypwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = FundVerifyActivityTest.page(activity, "modifypwd");
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("default").isVisible());
        server.setPassword("ACC-1", type(page, R.id.et_psw_old, "abcd1234").getPinValue(KEY));
        type(page, R.id.et_psw_1, "newpass99");
        String pin = type(page, R.id.et_psw, "newpass99").getPinValue(KEY);

        submitWithSms(page, R.id.pa_btn_send, R.id.et_checkCode);

        waitFor(toast("修改密码成功"));
        shadowOf(Looper.getMainLooper()).idle();
        // The server now stores the pin of the confirm field.
        assertEquals(pin, server.password("ACC-1"));
        // Reached from the payment page, success closes only the change page and returns to the
        // payment page instead of ending the screen.
        assertFalse(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("modifypwd"));
        FundVerifyActivityTest.page(activity, "default");
    }

    @Test
    public void resetPageSetsANewPassword() throws Exception {
        storeNewPassword(PAFundVerify.TYPE_FORGET_PASSWORD, "forgetpwd", R.id.pa_et_pwd_1, R.id.pa_et_pwd, R.id.pa_btn_check_code,
                R.id.pa_et_check_code);
    }

    @Test
    public void entriesAreCheckedBeforeAnyRequest() {
        View page = FundVerifyActivityTest.page(open(PAFundVerify.TYPE_DEFAULT), "default");
        type(page, R.id.pa_et_psw, "abcd1234");
        page.findViewById(R.id.pa_btn_submit).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(page, R.id.pa_et_psw, "abc");
        ((EditText) page.findViewById(R.id.pa_et_checkCode)).setText("123456");
        page.findViewById(R.id.pa_btn_submit).performClick();
        assertEquals("密码小于最小长度", ShadowToast.getTextOfLatestToast());
        assertNull("no lock, so no request", ShadowDialog.getLatestDialog());

        page = FundVerifyActivityTest.page(open(PAFundVerify.TYPE_SET_PASSWORD), "setpwd");
        type(page, R.id.et_psw_1, "abcd1234");
        type(page, R.id.et_psw, "abcd9999");
        ((EditText) page.findViewById(R.id.et_checkCode)).setText("123456");
        page.findViewById(R.id.pa_btn_submit).performClick();
        // Mismatched new and confirm entries are also refused locally, again without showing the
        // lock.
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void paymentPageHandlesTheServersRefusals() throws Exception {
        FundVerifyActivity activity = open(PAFundVerify.TYPE_DEFAULT);
        View page = FundVerifyActivityTest.page(activity, "default");
        type(page, R.id.pa_et_psw, "abcd1234");
        submitWithSms(page, R.id.pa_btn_send, R.id.pa_et_checkCode);
        waitFor(activity::isFinishing);
        // With no password stored on the server, the payment ends with 4097.
        assertEquals(4097, shadowOf(activity).getResultCode());

        server.setPassword("ACC-1", "another");
        activity = open(PAFundVerify.TYPE_DEFAULT);
        page = FundVerifyActivityTest.page(activity, "default");
        type(page, R.id.pa_et_psw, "abcd1234");
        sendSms(page, R.id.pa_btn_send);
        ((EditText) page.findViewById(R.id.pa_et_checkCode)).setText(server.lastCode(MOBILE) + "9");
        page.findViewById(R.id.pa_btn_submit).performClick();
        waitFor(toast("失败:动态密码错误"));
        assertFalse(activity.isFinishing());

        ((EditText) page.findViewById(R.id.pa_et_checkCode)).setText(server.lastCode(MOBILE));
        int shown = ShadowToast.shownToastCount();
        page.findViewById(R.id.pa_btn_submit).performClick();
        // Right code but wrong password gives exactly two toasts, the password error and then a
        // fresh SMS send, and the code field is emptied.
        waitFor(() -> ShadowToast.shownToastCount() == shown + 2 && "发送短信成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("失败:支付密码错误"));
        assertEquals("", ((EditText) page.findViewById(R.id.pa_et_checkCode)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sendButtonCountsDownThenOffersResend() throws Exception {
        View page = FundVerifyActivityTest.page(open(PAFundVerify.TYPE_DEFAULT), "default");
        TextView send = sendSms(page, R.id.pa_btn_send);
        // Right after sending, the button shows 059 and ignores clicks; 60 seconds of looper time
        // later it offers a resend and is clickable again.
        assertEquals("059", send.getText().toString());
        assertFalse(send.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重发", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void backAsksThenCancels() {
        FundVerifyActivity activity = open(PAFundVerify.TYPE_DEFAULT);
        activity.onBackPressed();
        // Back alone only asks; the positive button ends the screen with 4096.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(4096, shadowOf(activity).getResultCode());
    }

    @Test
    public void serverResultOnEachPageClearsAndRefocusesTheCode() throws Exception {
        Object[][] pages = {
                {PAFundVerify.TYPE_DEFAULT, "default", R.id.pa_et_psw, R.id.pa_et_checkCode},
                {PAFundVerify.TYPE_SET_PASSWORD, "setpwd", R.id.et_psw, R.id.et_checkCode},
                {PAFundVerify.TYPE_MODIFY_PASSWORD, "modifypwd", R.id.et_psw_old, R.id.et_checkCode},
                {PAFundVerify.TYPE_FORGET_PASSWORD, "forgetpwd", R.id.pa_et_pwd, R.id.pa_et_check_code}};
        for (Object[] p : pages) {
            FundVerifyActivity activity = open((Integer) p[0]);
            BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag((String) p[1]);
            SAEditText psw = type(fragment.getView(), (Integer) p[2], "abcd1234");
            EditText code = (EditText) fragment.getView().findViewById((Integer) p[3]);
            code.setText("123456");
            // The lock is shown first so that the callback hiding it can be observed.
            activity.showLock();

            // Each message carries the page tag, so the toast asserted belongs to this iteration
            // and not the previous page.
            fragment.callback(2, new JSONObject().put("returnCode", "epayorigsign.validation.ePay.managerId")
                    .put("returnMessage", "验证码已失效" + p[1]));

            assertFalse(activity.mDialog.isShowing());
            assertEquals("", psw.getText().toString());
            assertEquals("", code.getText().toString());
            assertTrue(code.isFocused());
            assertEquals("验证码已失效" + p[1], ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opened directly, the page stores the entered password and ends with 4101. */
    private void storeNewPassword(int type, String tag, int newId, int confirmId, int sendId, int codeId) throws Exception {
        FundVerifyActivity activity = open(type);
        View page = FundVerifyActivityTest.page(activity, tag);
        type(page, newId, "abcd1234");
        // The pin of the confirm entry under KEY is what the server must end up storing.
        String pin = type(page, confirmId, "abcd1234").getPinValue(KEY);

        submitWithSms(page, sendId, codeId);

        waitFor(activity::isFinishing);
        assertEquals(4101, shadowOf(activity).getResultCode());
        assertEquals(pin, server.password("ACC-1"));
    }

    /**
     * Returns the field so callers can take its pin.
     */
    private static SAEditText type(View page, int id, String text) {
        SAEditText field = (SAEditText) page.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * Clicks send and returns once the send-success toast appears, so the server has issued a
     * code.
     */
    private TextView sendSms(View page, int sendId) throws Exception {
        TextView send = (TextView) page.findViewById(sendId);
        send.performClick();
        waitFor(toast("发送短信成功"));
        return send;
    }

    /**
     * Sends an SMS, waits for the send toast, enters the server's latest code for MOBILE and
     * submits; callers wait for the outcome.
     */
    private void submitWithSms(View page, int sendId, int codeId) throws Exception {
        sendSms(page, sendId);
        ((EditText) page.findViewById(codeId)).setText(server.lastCode(MOBILE));
        page.findViewById(R.id.pa_btn_submit).performClick();
    }
}
