/*
 * Drives a password-change page: the user enters an old password, a new password twice and an SMS
 * check code, then the page submits them to a server. Sending the code posts the form data to the
 * OTP endpoint and, on success, starts a two-minute countdown that locks the send button for its
 * first minute. Submitting validates the fields in check, shows a lock in next, reads encrypted
 * PIN values in submit keyed by the form's security code, and posts them. The isContinue flag,
 * read once from the arguments in onCreate, chooses the exit path. When it is set, success and
 * back presses go back through the host CallBack; otherwise the page sets an activity result and
 * finishes.
 */
package com.pingan.bank.libs.fundverify.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.bank.libs.fundverify.BaseFragment;
import com.pingan.bank.libs.fundverify.CallBack;
import com.pingan.bank.libs.fundverify.Common;
import com.pingan.bank.libs.fundverify.R;
import com.pingan.bank.libs.fundverify.model.FormData;
import com.pingan.bank.libs.fundverify.util.LogTool;
import com.pingan.bank.libs.fundverify.util.SAEditTextUtils;
import com.pingan.bank.libs.fundverify.util.TimestampAndTokenUtil;
import com.pingan.bank.libs.pavolley.PAVolley;
import com.pingan.bank.libs.pavolley.toolbox.VolleyErrorHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.sa.isecurity.plugin.SAEditText;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ModifyPwdFragment extends BaseFragment {

    /**
     * Total countdown length in seconds after a successful SMS send; startTimeDown turns it into
     * 120000 ms.
     */
    private static final int DEFAULT_TIME = 120;
    /**
     * Seconds left at which the send button unlocks again, so the button stays locked for 120 - 60
     * = 60 seconds.
     */
    private static final int DEFAULT_TIME_CHA = 60;

    private static final String sms_tip = "短信验证码已发送至手机%1$s请在%2$s秒内输入";
    private static final String sms_tip_over = "<font color='red'>短信验证码已失效，请重新获取</font>";

    private Button pa_btn_submit;
    private Button pa_btn_cancel;
    private TextView pa_phone_tip;
    private Button pa_btn_send;

    private EditText et_checkCode;
    private SAEditText et_psw;
    private SAEditText et_psw_1;

    private SAEditText et_psw_old;

    /**
     * Holds the running countdown so sendSMS and onDestroy can cancel it; each successful send
     * replaces it with a new one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Carries the mobile number, the security code and the request parameters, and also receives
     * the entered passwords and check code before each submit.
     */
    private FormData formData;

    private Bundle args;

    /**
     * True only when the arguments hold TYPE_FROM equal to TYPE_DEFAULT; it decides between
     * returning through the host callback and finishing the activity.
     */
    private boolean isContinue;

    /**
     * Refers to the most recent instance built by getInstance; onDestroy clears it only when it
     * still points at the instance being destroyed.
     */
    private static ModifyPwdFragment newFragment;

    public ModifyPwdFragment() {
    }

    /**
     * Each call builds a new instance and overwrites the static reference; a null bundle leaves
     * the fragment without arguments, and onCreate then throws.
     */
    public static ModifyPwdFragment getInstance(Bundle args) {
        newFragment = new ModifyPwdFragment();
        if (args != null)
            newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement CallBack, otherwise this cast throws ClassCastException
        // when the fragment attaches.
        callBack = (CallBack) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are kept in a field because onBackPressed later reuses the same bundle to
        // talk to the host.
        args = getArguments();
        if (args != null && args.containsKey("form_data")) {
            formData = (FormData) args.getSerializable("form_data");
        }
        isContinue = false;
        if (args != null && args.containsKey(Common.TYPE_FROM)) {
            if (Common.TYPE_DEFAULT == args.getInt(Common.TYPE_FROM)) {
                isContinue = true;
            }
        }
        // Without form_data the page cannot build any request, so creation fails at once rather
        // than later in a listener.
        if (formData == null)
            throw new IllegalArgumentException("No Data Info!!!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by its resource name in the host package rather than through
        // R.layout.
        rootView = inflater.inflate(getResources().getIdentifier("pa_x_fragment_modifypsw", "layout", getActivity().getPackageName()), container, false);

        et_psw = rootView.findViewById(R.id.et_psw);
        et_psw_1 = rootView.findViewById(R.id.et_psw_1);
        et_psw_old = rootView.findViewById(R.id.et_psw_old);
        et_checkCode = rootView.findViewById(R.id.et_checkCode);
        pa_btn_send = rootView.findViewById(R.id.pa_btn_send);
        pa_btn_submit = rootView.findViewById(R.id.pa_btn_submit);
        pa_btn_cancel = rootView.findViewById(R.id.pa_btn_cancel);
        pa_phone_tip = rootView.findViewById(R.id.pa_phone_tip);

        // The helper returns the field it configures, and the result is stored back so later calls
        // use the configured instance.
        et_psw = SAEditTextUtils.initSAEditTextForFundVerify(et_psw);
        et_psw_1 = SAEditTextUtils.initSAEditTextForFundVerify(et_psw_1);
        et_psw_old = SAEditTextUtils.initSAEditTextForFundVerify(et_psw_old);

        et_psw.setCompoundDrawables(getPasswordDrawable(), null, null, null);
        et_psw_1.setCompoundDrawables(getPasswordDrawable(), null, null, null);
        et_psw_old.setCompoundDrawables(getPasswordDrawable(), null, null, null);
        et_checkCode.setCompoundDrawables(getPhoneDrawable(), null, null, null);

        pa_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });

        pa_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts only after every field passes validation; next then shows the
                // lock that submit's paths release.
                if (check())
                    next();
            }
        });

        pa_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (pa_phone_tip != null) {
            // Shows the last four characters of the mobile number, so the mobile must be at least
            // four characters long or subSequence throws.
            pa_phone_tip.setText(String.format("手机号码后4位：%s", formData.getMobile().subSequence(formData.getMobile().length() - 4, formData.getMobile().length())));
        }
        if (pa_btn_send != null) {
            pa_btn_send.requestFocus();
        }

        if (pa_btn_submit != null) {
            // setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pa_btn_submit.setBackground(getButtonActiveBackgroundDrawable());
            } else {
                pa_btn_submit.setBackgroundDrawable(getButtonActiveBackgroundDrawable());
            }
        }
        if (pa_btn_cancel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pa_btn_cancel.setBackground(getButtonDisableBackgroundDrawable());
            } else {
                pa_btn_cancel.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
            }
        }
        if (pa_btn_send != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pa_btn_send.setBackground(getButtonDisableBackgroundDrawable());
            } else {
                pa_btn_send.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
            }
        }

        if (pa_btn_send != null) {
            pa_btn_send.setText("发送");
            pa_btn_send.setClickable(true);
        }
    }

    private void sendSMS() {
        // Stops any earlier countdown so it cannot change the button text while a new request is
        // pending.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showLock();
        // Clears any code typed for an earlier SMS, because a new code is being requested.
        et_checkCode.setText("");
        StringRequest request = new StringRequest(Request.Method.POST, Common.URL_Verify_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("FundVerify: SMS: %s", response);
                hideLock();
                // An empty body only releases the lock, and no message is shown.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.has("flag")) {
                            // The flag is compared as text, so both a numeric 1 and the string "1"
                            // count as success.
                            if ("1".equalsIgnoreCase(jsonObject.get("flag").toString())) {
                                Toast.makeText(getActivity(), "发送短信成功", Toast.LENGTH_SHORT).show();
                                startTimeDown();
                            } else {
                                // A failure without "remark" shows the toast with no reason.
                                try {
                                    Toast.makeText(getActivity(), "发送短信失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("FundVerify: error: %s", VolleyErrorHelper.getMessage(error, getActivity()));
                hideLock();
                Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_SHORT).show();
                // After a network error the button is re-enabled at once, since no countdown has
                // been started.
                pa_btn_send.setClickable(true);
                pa_btn_send.setText("重发");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request body is built from the form data with the '1' type; the submit
                // request uses 'C' with the same method.
                Map<String, String> params = formData.getBaseParams('1');
                LogTool.printMap(params);
                return params;
            }
        };
        PAVolley.addToRequestQueue(request);
    }

    private void submit(String timestamp) {
        // The key comes from formData.getSecurityCode in next; an empty key stops here and
        // releases the lock that next showed.
        if (null == timestamp || TextUtils.isEmpty(timestamp)) {
            hideLock();
            Toast.makeText(getActivity(), "请求失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each PIN value is read with the same key, and an empty result means the password control
        // could not produce a value.
        String oldPwd = et_psw_old.getPinValue(timestamp);
        if (TextUtils.isEmpty(oldPwd)) {
            hideLock();
            Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirmation field is the one sent as the new password; check has already compared
        // it with the other new-password field.
        String pwd = et_psw.getPinValue(timestamp);
        if (TextUtils.isEmpty(pwd)) {
            hideLock();
            Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The passwords and code are written into formData so that getParams can include them when
        // the request body is built.
        formData.setOldPassword(oldPwd);
        formData.setCheckCode(et_checkCode.getText().toString().trim());
        formData.setNewPassword(pwd);
        StringRequest request = new StringRequest(Request.Method.POST, Common.URL_Verify_ModifyPwd, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLock();
                VolleyLog.v("FundVerify: Submit: %s", response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        if (jsonObject.has("flag")) {
                            if ("1".equalsIgnoreCase(jsonObject.get("flag").toString())) {
                                // In continue mode success goes back through onBackPressed, which
                                // hands TYPE_BACK to the host instead of finishing.
                                if (isContinue) {
                                    Toast.makeText(getActivity(), "修改密码成功", Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                } else {
                                    // Outside continue mode the raw response goes back to the
                                    // caller under pay_result_data_back with a success data URI.
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse("fundverify://result/ok/"));
                                    intent.putExtra("pay_result_data_back", response.trim());
                                    getActivity().setResult(Common.Result_OK, intent);
                                    // Pending requests are cancelled before finishing so that no
                                    // listener runs against a finished activity.
                                    PAVolley.cancelPendingRequests(null);
                                    getActivity().finish();
                                }
                            } else {
                                try {
                                    // Each rejection is routed by its remark text. A wrong dynamic
                                    // code only shows the message. A wrong payment password also
                                    // requests a fresh SMS. Any other rejection ends the activity
                                    // with 4097 unless in continue mode. A missing remark counts
                                    // as any other rejection.
                                    if (jsonObject.optString("remark").contains("动态密码错误")) {
                                        Toast.makeText(getActivity(), "失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                    } else if (jsonObject.optString("remark").contains("支付密码错误")) {
                                        Toast.makeText(getActivity(), "失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                        sendSMS();
                                    } else if (isContinue) {
                                        Toast.makeText(getActivity(), "失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setData(Uri.parse("fundverify://result/failed/"));
                                        intent.putExtra("pay_result_data_back", response.trim());
                                        getActivity().setResult(Common.Result_Failed, intent);
                                        PAVolley.cancelPendingRequests(null);
                                        getActivity().finish();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLock();
                // After a network failure the sensitive values are blanked in formData so that
                // they are not left in the shared model.
                formData.setCheckCode("");
                formData.setNewPassword("");
                formData.setOldPassword("");
                VolleyLog.e("FundVerify: submit error: %s", VolleyErrorHelper.getMessage(error, getActivity()));

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = formData.getBaseParams('C');
                LogTool.printMap(params);
                return params;
            }
        };
        PAVolley.addToRequestQueue(request);
    }

    private void startTimeDown() {
        // Ticks once per second for 120 seconds. For example, with 95 seconds left cur is 95, tt
        // is 95 - 60 = 35, and the button shows "035" and is locked.
        countDownTimer = new CountDownTimer(DEFAULT_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated; once this reaches 60 or less every further tick
                // keeps the button unlocked.
                long cur = millisUntilFinished / 1000;
                if (cur <= DEFAULT_TIME_CHA) {
                    if (pa_btn_send != null) {
                        pa_btn_send.setText("重发");
                        pa_btn_send.setClickable(true);
                    }
                } else {
                    // Seconds until unlock, padded to three digits: 5 gives "005" and 35 gives
                    // "035".
                    long tt = cur - DEFAULT_TIME_CHA;
                    if (tt < 10) {
                        pa_btn_send.setText("00" + tt);
                    } else if (tt < 100) {
                        pa_btn_send.setText("0" + tt);
                    } else
                        pa_btn_send.setText("" + tt);
                    pa_btn_send.setClickable(false);
                }
            }

            @Override
            public void onFinish() {
                if (pa_btn_send != null) {
                    pa_btn_send.setText("重发");
                    pa_btn_send.setClickable(true);
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // The countdown and the static reference would otherwise outlive the page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (newFragment == this) {
            newFragment = null;
        }
        super.onDestroy();
    }

    private void next() {
        showLock();
        // The lock shown here is released inside submit on the empty-key and empty-PIN paths and in
        // the request listeners.
        TimestampAndTokenUtil.getTimestampRandom(getActivity(), new TimestampAndTokenUtil.TimeastampAndTokenBack() {

            @Override
            public void gotTimestamp(String timestamp, String token) {

            }

            @Override
            public void gotTimestamp(String timestamp) {
                // The timestamp from the helper is discarded and the security code from formData
                // becomes the key for submit, so an empty security code ends at submit's first
                // guard.
                timestamp = formData.getSecurityCode();
                submit(timestamp);
            }
        }, false);
    }

    /**
     * Validates in a fixed order, old password, then new password (et_psw_1), then confirmation
     * (et_psw), then the check code, and stops at the first failure with one toast. A null field
     * gives a System Error toast.
     */
    private boolean check() {
        if (et_psw_old != null) {
            if (!SAEditTextUtils.check(et_psw_old, getActivity())) {
                String tips = "";
                // verify codes -1, -2 and -3 mean empty, shorter than the minimum length, and
                // unacceptable characters; any other failing code shows an empty toast.
                if (et_psw_old.verify() == -1)
                    tips = "原密码不能为空";
                else if (et_psw_old.verify() == -2)
                    tips = "原密码小于最小长度";
                else if (et_psw_old.verify() == -3)
                    tips = "原密码字符不可接受";
                Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (et_psw_1 != null) {
                    if (!SAEditTextUtils.check(et_psw_1, getActivity())) {
                        String tips = "";
                        if (et_psw_1.verify() == -1)
                            tips = "新密码不能为空";
                        else if (et_psw_1.verify() == -2)
                            tips = "新密码小于最小长度";
                        else if (et_psw_1.verify() == -3)
                            tips = "新密码字符不可接受";
                        Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        if (et_psw != null) {
                            if (!SAEditTextUtils.check(et_psw, getActivity())) {
                                String tips = "";
                                if (et_psw.verify() == -1)
                                    tips = "确认新密码不能为空";
                                else if (et_psw.verify() == -2)
                                    tips = "确认新密码小于最小长度";
                                else if (et_psw.verify() == -3)
                                    tips = "确认新密码字符不可接受";
                                Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                if (et_psw_1 != null & et_psw != null) {
                                    // The two new-password entries are compared by their measure
                                    // values, so a mismatch is caught before any request.
                                    if (!et_psw.getMeasureValue().equals(et_psw_1.getMeasureValue())) {
                                        Toast.makeText(getActivity(), "两次输入新密码不一致", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                }

                                if (et_checkCode == null) {
                                    Toast.makeText(getActivity(), "验证码不能为空(System Error)", Toast.LENGTH_SHORT).show();
                                    return false;
                                }

                                // The check code is trimmed, so a code of only spaces counts as
                                // empty and focus moves to the field.
                                if (et_checkCode != null && TextUtils.isEmpty(et_checkCode.getText().toString().trim())) {
                                    et_checkCode.requestFocus();
                                    Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                                    return false;
                                } else
                                    return true;
                            }

                        } else {
                            Toast.makeText(getActivity(), "确认密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                    }

                } else {
                    Toast.makeText(getActivity(), "新密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

        } else {
            Toast.makeText(getActivity(), "原密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Blanks the text and calls clear on each of the three password fields; fields that are null
     * are skipped.
     */
    private void clearPwd() {
        if (et_psw_old != null) {
            et_psw_old.setText("");
            et_psw_old.clear();
        }

        if (et_psw != null) {
            et_psw.setText("");
            et_psw.clear();
        }
        if (et_psw_1 != null) {
            et_psw_1.setText("");
            et_psw_1.clear();
        }
    }

    @Override
    public Bundle callback(int flag, JSONObject jsonObject) {
        // Every callback first notifies the host with type 408, whatever the flag is.
        if (callBack != null) {
            Bundle data = new Bundle();
            data.putInt(Common.TYPE, Common.TYPE_Hide_Lock);
            callBack.callback(data);
        }
        // All branches clear the passwords. Only NEDDLOGIN and flags other than SUCCESS also show the
        // server's returnMessage.
        if (flag == SUCCESS) {
            clearPwd();
        } else if (flag == NEDDLOGIN) {
            clearPwd();
            if (jsonObject != null && jsonObject.has("returnMessage")) {
                try {
                    Toast.makeText(getActivity(), jsonObject.get("returnMessage").toString(), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                }
            }
        } else {
            clearPwd();
            // on this return code the entered check code is cleared and refocused
            try {
                if (jsonObject != null && "epayorigsign.validation.ePay.managerId".equalsIgnoreCase(jsonObject.get("returnCode").toString())) {
                    if (et_checkCode != null) {
                        et_checkCode.setText("");
                        et_checkCode.requestFocus();
                    }
                }
            } catch (JSONException e) {
            }
            if (jsonObject != null && jsonObject.has("returnMessage")) {
                try {
                    Toast.makeText(getActivity(), jsonObject.get("returnMessage").toString(), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                }
            }

        }
        // After the local handling the base class's callback still runs, and its result is
        // returned unchanged.
        return super.callback(flag, jsonObject);
    }

    @Override
    protected void exit() {
        try {
            // Any exception here, for example from a null activity after detach, is logged and the
            // exit is dropped.
            PAVolley.cancelPendingRequests(null);
            getActivity().setResult(Common.Result_Cancel);
            getActivity().finish();
        } catch (Exception e) {
            VolleyLog.e("Back Error: %s", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // In continue mode args is never null, because isContinue is set only when args holds
        // TYPE_FROM.
        if (isContinue) {
            try {
                if (callBack != null) {
                    // Adds TYPE_BACK to the fragment's own argument bundle and passes that bundle
                    // to the host, so the host also sees form_data and TYPE_FROM.
                    args.putInt(Common.TYPE, Common.TYPE_BACK);
                    callBack.callback(args);
                }
            } catch (Exception e) {

            }

        } else
            exitConfirm();
    }
}
