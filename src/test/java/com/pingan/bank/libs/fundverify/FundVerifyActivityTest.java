/*
 * Robolectric tests of the verification screen: each check type is started through the kit on the
 * host, the screen is built from the intent the host would launch, and the shown page fragment is
 * found by its tag. They cover which page and views each type shows, that a page survives
 * recreation and asks before leaving on back, and that missing extras or a changed sign end the
 * screen with the check-failed result.
 */
package com.pingan.bank.libs.fundverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sa.isecurity.plugin.SAEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FundVerifyActivityTest extends KitTestBase {

    @Test
    public void eachTypeOpensItsPage() {
        FundVerifyActivity pay = open(PAFundVerify.TYPE_DEFAULT);
        View page = page(pay, "default");
        assertTrue(page.findViewById(R.id.pa_et_psw) instanceof SAEditText);
        // The tip shows the last four digits of MOBILE 13800001234, i.e. 1234.
        assertEquals("手机号码后4位：1234", ((TextView) page.findViewById(R.id.pa_phone_tip)).getText().toString());
        assertEquals("发送", ((TextView) page.findViewById(R.id.pa_btn_send)).getText().toString());
        assertNotNull(page.findViewById(R.id.pa_btn_modifypwd));

        page = page(open(PAFundVerify.TYPE_SET_PASSWORD), "setpwd");
        assertTrue(page.findViewById(R.id.et_psw_1) instanceof SAEditText);
        assertNotNull(page.findViewById(R.id.pa_btn_cancel));

        page = page(open(PAFundVerify.TYPE_MODIFY_PASSWORD), "modifypwd");
        assertTrue(page.findViewById(R.id.et_psw_old) instanceof SAEditText);
        assertEquals("手机号码后4位：1234", ((TextView) page.findViewById(R.id.pa_phone_tip)).getText().toString());
        assertNotNull(page.findViewById(R.id.pa_btn_cancel));

        page = page(open(PAFundVerify.TYPE_FORGET_PASSWORD), "forgetpwd");
        assertTrue(page.findViewById(R.id.pa_et_pwd_1) instanceof SAEditText);
        assertEquals("手机号码后4位：1234", ((TextView) page.findViewById(R.id.pa_tv_phone_tip)).getText().toString());
    }

    @Test
    public void eachPageSurvivesRecreationAndTakesBack() {
        String[] tags = {"default", "setpwd", "modifypwd", "forgetpwd"};
        for (int i = 0; i < tags.length; i++) {
            // TYPE_DEFAULT + i relies on the four type constants being consecutive in the same
            // order as tags.
            kit.start(host, fields(), PAFundVerify.TYPE_DEFAULT + i);
            Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
            // recreate() destroys and rebuilds the screen as a configuration change does, so the
            // page must be present again afterwards.
            FundVerifyActivity activity = Robolectric.buildActivity(FundVerifyActivity.class, intent)
                    .setup().recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one child in the container with id 4369: recreation must not leave a second
            // page stacked beside the restored one.
            assertEquals(1, ((ViewGroup) activity.findViewById(4369)).getChildCount());
            page(activity, tags[i]);
            // Remembering the previous latest dialog proves back opened a new one rather than
            // finding an old one still showing.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            activity.onBackPressed();
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }

    @Test
    public void noExtrasEndsWithCheckFailed() {
        FundVerifyActivity activity = Robolectric.buildActivity(FundVerifyActivity.class,
                new Intent(host, FundVerifyActivity.class)).setup().get();
        // With no extras at all the screen refuses to run and finishes at once.
        assertTrue(activity.isFinishing());
        assertEquals(Common.Result_CheckFailed, shadowOf(activity).getResultCode());
    }

    @Test
    public void foreignSignShowsNoPageAndEndsWithCheckFailed() {
        kit.start(host, fields(), PAFundVerify.TYPE_DEFAULT);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Overwrites the sign the kit put in the intent, so the screen's check must fail.
        intent.putExtra("sign", "00000000000000000000000000000000");
        FundVerifyActivity activity = Robolectric.buildActivity(FundVerifyActivity.class, intent).setup().get();
        // Lets posted work run, so a page added asynchronously would show up before the null
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("default"));
        assertNull(activity.findViewById(R.id.pa_btn_send));
        assertTrue(activity.isFinishing());
        assertEquals(Common.Result_CheckFailed, shadowOf(activity).getResultCode());
    }

    static View page(FundVerifyActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails on an invisible page, and throws NullPointerException if no fragment has this tag.
        assertTrue(fragment.isVisible());
        return fragment.getView();
    }
}
