/*
 * Runs a verification page where the user requests an SMS code, types it together with a password
 * into a secure input, and submits both, ending the host activity with an OK, failed or cancel
 * result. onCreate insists on a FormData in the arguments. The send button posts to the OTP
 * endpoint and, on success, starts a countdown that governs the button. The submit button runs
 * check, then next, which supplies a key to submit; submit encrypts the PIN with it, stores code
 * and password in formData and posts them. The modify and forget buttons hand the argument bundle
 * to the host activity's CallBack.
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
public class DefaultFragment extends BaseFragment {

    /**
     * Read only when the submit button is pressed, and cleared when a code is resent or a
     * returnCode match arrives in callback.
     */
    private EditText et_checkCode;
    /**
     * Secure PIN field whose value is read through getPinValue with a key, not as plain text.
     */
    private SAEditText et_psw;

    /**
     * The same bundle returned by getArguments; the modify and forget buttons write extra keys
     * into it before passing it to the host.
     */
    private Bundle args;
    /**
     * Shared request state: submit writes the check code and new password into it, both getParams
     * overrides read from it, and the submit error path blanks those two fields again.
     */
    private FormData formData;

    private Button pa_btn_submit;
    private Button pa_btn_modifypsw;
    private Button pa_btn_forgetpsw;
    private Button pa_btn_send;

    private TextView pa_phone_tip;

    /**
     * Full countdown length in seconds; the button shows the remaining time minus
     * DEFAULT_TIME_CHA, so resending becomes possible after 60 of the 120 seconds.
     */
    private static final int DEFAULT_TIME = 120;
    private static final int DEFAULT_TIME_CHA = 60;
    private static final String sms_tip = "短信验证码已发送至手机%1$s请在%2$s秒内输入";
    private static final String sms_tip_over = "<font color='red'>短信验证码已失效，请重新获取</font>";

    /**
     * Replaced on each successful send; cancelled before any new send and in onDestroy so two
     * timers never drive the button at once.
     */
    private CountDownTimer countDownTimer;

    /**
     * Static handle to the latest instance, cleared in onDestroy only if it still refers to the
     * fragment being destroyed.
     */
    private static DefaultFragment newFragment;

    public DefaultFragment() {

    }

    public static DefaultFragment getInstance(Bundle args) {
        // Each call replaces the static reference, so it points to the most recently created
        // instance until that one is destroyed.
        newFragment = new DefaultFragment();
        // With null args no arguments are set, so onCreate will throw for this fragment.
        if (args != null) {
            newFragment.setArguments(args);
        }
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement CallBack; any other activity makes this cast throw
        // ClassCastException.
        callBack = (CallBack) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        args = getArguments();
        if (args != null && args.containsKey("form_data")) {
            formData = (FormData) args.getSerializable("form_data");
        }

        // Fails at creation rather than later, when the phone tip and both requests would
        // dereference formData.
        if (formData == null) {
            throw new IllegalArgumentException("No Data Info!!!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is found by name at runtime in the activity's package; a missing name yields
        // id 0 and inflation throws Resources.NotFoundException.
        rootView = inflater.inflate(getResources().
                getIdentifier("pa_x_fragment_default", "layout", getActivity().getPackageName()), container, false);

        et_psw = rootView.findViewById(R.id.pa_et_psw);

        et_checkCode = rootView.findViewById(R.id.pa_et_checkCode);
        pa_btn_send = rootView.findViewById(R.id.pa_btn_send);

        pa_btn_submit = rootView.findViewById(R.id.pa_btn_submit);
        pa_btn_modifypsw = rootView.findViewById(R.id.pa_btn_modifypwd);
        pa_btn_forgetpsw = rootView.findViewById(R.id.pa_btn_forgetpwd);

        pa_phone_tip = rootView.findViewById(R.id.pa_phone_tip);

        // The returned instance replaces the one found in the layout, and all later reads of
        // et_psw use it.
        et_psw = SAEditTextUtils.initSAEditTextForFundVerify(et_psw);

        // setCompoundDrawables only draws drawables whose bounds are already set.
        et_psw.setCompoundDrawables(getPasswordDrawable(), null, null, null);

        et_checkCode.setCompoundDrawables(getPhoneDrawable(), null, null, null);

        pa_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send sms
                sendSMS();
            }
        });

        pa_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failing check shows its own toast and returns false, so next is reached
                // only with a valid password and a non-blank code.
                if (check()) {
                    next();
                }
            }
        });

        pa_btn_modifypsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // Adds the target page type and the source type to the original arguments, so
                    // the host receives form_data along with them.
                    args.putInt(Common.TYPE, Common.TYPE_MODIFYPWD);
                    args.putInt(Common.TYPE_FROM, Common.TYPE_DEFAULT);
                    callBack.callback(args);
                }
            }
        });

        pa_btn_forgetpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    args.putInt(Common.TYPE, Common.TYPE_FORGETPWD);
                    args.putInt(Common.TYPE_FROM, Common.TYPE_DEFAULT);
                    callBack.callback(args);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (pa_phone_tip != null) {
            // Shows the last four characters of the mobile, e.g. a number ending 5678 gives 5678;
            // a mobile shorter than four characters makes subSequence throw here.
            pa_phone_tip.setText(String.format("手机号码后4位：%s", formData.getMobile().subSequence(formData.getMobile().length() - 4, formData.getMobile().length())));
        }

        if (pa_btn_send != null) {
            pa_btn_send.requestFocus();
        }

        if (pa_btn_submit != null) {
            // setBackground exists from API 16; older devices take the setBackgroundDrawable
            // branch with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pa_btn_submit.setBackground(getButtonActiveBackgroundDrawable());
            } else {
                pa_btn_submit.setBackgroundDrawable(getButtonActiveBackgroundDrawable());
            }
        }

        if (pa_btn_modifypsw != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pa_btn_modifypsw.setBackground(getButtonDisableBackgroundDrawable());
            } else {
                pa_btn_modifypsw.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
            }
        }

        if (pa_btn_forgetpsw != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pa_btn_forgetpsw.setBackground(getButtonDisableBackgroundDrawable());
            } else {
                pa_btn_forgetpsw.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
            }
        }

        if (pa_btn_send != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pa_btn_send.setBackground(getButtonDisableBackgroundDrawable());
            } else {
                pa_btn_send.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
            }
        }

        // The send button starts clickable with its initial label; only the countdown later
        // disables it.
        if (pa_btn_send != null) {
            pa_btn_send.setText("发送");
            pa_btn_send.setClickable(true);
        }


    }

    private void sendSMS() {
        // Stops any countdown still running so a new one can start cleanly after this send
        // succeeds.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Every response path below calls hideLock, so the lock covers exactly the life of the
        // request.
        showLock();
        // A new code is about to be sent, so any previously typed code is dropped.
        et_checkCode.setText("");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.URL_Verify_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("FundVerify: SMS: %s", response);
                        hideLock();
                        // An empty body hides the lock but shows no message and leaves the button
                        // as it was.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.trim());
                                if (jsonObject.has("flag")) {
                                    // The flag is compared as text, so both the number 1 and the
                                    // string "1" count as success.
                                    if ("1".equalsIgnoreCase(jsonObject.get("flag").toString())) {
                                        Toast.makeText(getActivity(), "发送短信成功", Toast.LENGTH_SHORT).show();
                                        //success
                                        startTimeDown();
                                    } else {
                                        // A missing "remark" still shows the failure, with no
                                        // reason after it.
                                        try {
                                            // optString returns an empty string for a missing key,
                                            // so the toast still appears.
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("FundVerify: error: %s", VolleyErrorHelper.getMessage(error, getActivity()));
                        hideLock();
                        Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_SHORT).show();
                        // Only the error path re-enables the button here; on success the countdown
                        // decides when it becomes clickable.
                        pa_btn_send.setClickable(true);
                        pa_btn_send.setText("重发");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The OTP request and the submit request differ only in the character passed to
                // getBaseParams: '4' here, 'V' in submit.
                Map<String, String> params = formData.getBaseParams('4');
                LogTool.printMap(params);
                return params;
            }
        };

        PAVolley.addToRequestQueue(stringRequest);
    }

    private void submit(final String timestamp) {

        // A null or empty key ends the attempt with a retry message and the lock hidden.
        if (timestamp == null || TextUtils.isEmpty(timestamp)) {
            hideLock();
            Toast.makeText(getActivity(), "请求失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // The PIN is produced with the key; an empty result means the secure control could not
        // supply it.
        String pwd = et_psw.getPinValue(timestamp);
        if (TextUtils.isEmpty(pwd)) {
            hideLock();
            Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored in formData because Volley calls getParams later, when the queued request is
        // sent.
        formData.setCheckCode(et_checkCode.getText().toString().trim());
        formData.setNewPassword(pwd);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.URL_Verify_Default,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLock();
                        VolleyLog.v("FundVerify: Submit: %s", response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.trim());
                                if (jsonObject.has("flag")) {
                                    // On success the full response is returned under
                                    // pay_result_data_back with a result/ok data URI; other queued
                                    // requests are cancelled before the activity finishes.
                                    if ("1".equalsIgnoreCase(jsonObject.get("flag").toString())) {
                                        Intent intent = new Intent();
                                        intent.setData(Uri.parse("fundverify://result/ok/"));
                                        intent.putExtra("pay_result_data_back", response.trim());
                                        getActivity().setResult(Common.Result_OK, intent);
                                        PAVolley.cancelPendingRequests(null);
                                        getActivity().finish();
                                    } else {
                                        try {
                                            // A remark containing 动态密码错误 (dynamic password error)
                                            // only shows a toast so the user can retype; one
                                            // containing 支付密码错误 (payment password error) also
                                            // triggers sendSMS, which clears the code field and
                                            // restarts the countdown; any other remark ends the
                                            // activity with the failed result.
                                            if (jsonObject.optString("remark").contains("动态密码错误")) {
                                                Toast.makeText(getActivity(), "失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                            } else if (jsonObject.optString("remark").contains("支付密码错误")) {
                                                Toast.makeText(getActivity(), "失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                                sendSMS();
                                            } else {
                                                //按照原来的逻辑处理，各种失败错误都返回 failed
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
                                    // A missing flag, unparsable JSON or empty body only shows a
                                    // system-error toast; the page stays open and formData keeps
                                    // its values.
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLock();
                        // Network failures blank the stored code and password in formData and hide
                        // the lock; no toast is shown on this path.
                        formData.setCheckCode("");
                        formData.setNewPassword("");
                        VolleyLog.e("FundVerify: submit error: %s", VolleyErrorHelper.getMessage(error, getActivity()));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = formData.getBaseParams('V');
                LogTool.printMap(params);
                return params;
            }
        };

        PAVolley.addToRequestQueue(stringRequest);
    }

    private void startTimeDown() {
        // Runs 120000 ms in 1000 ms ticks.
        countDownTimer = new CountDownTimer(DEFAULT_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 115000 ms left gives cur 115, shown as 115 − 60 = 55, i.e. "055"; from
                // 60 seconds left the button reads 重发 and is clickable for the rest of the run.
                long cur = millisUntilFinished / 1000;
                if (cur <= DEFAULT_TIME_CHA) {
                    if (pa_btn_send != null) {
                        pa_btn_send.setText("重发");
                        pa_btn_send.setClickable(true);
                    }
                    return;
                } else {
                    cur = cur - DEFAULT_TIME_CHA;
                    if (cur < 10) {
                        pa_btn_send.setText("00" + cur);
                    } else if (cur < 100) {
                        pa_btn_send.setText("0" + cur);
                    } else {
                        pa_btn_send.setText(cur + "");
                    }
                }
                // Reached only from the counting branch; the early return above skips it once
                // resending is allowed.
                pa_btn_send.setClickable(false);
            }

            @Override
            public void onFinish() {
                // Restores the resend state in case the final tick did not.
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
        // Leaves the static reference alone if a newer instance has already replaced it.
        if (newFragment == this) {
            newFragment = null;
        }
        super.onDestroy();
    }

    private void next() {
        // submit hides this lock on each early return and in both response listeners.
        showLock();
        TimestampAndTokenUtil.getTimestampRandom(getActivity(), new TimestampAndTokenUtil.TimeastampAndTokenBack() {
            //There is no use for this
            @Override
            public void gotTimestamp(String key, String token) {

            }

            @Override
            public void gotTimestamp(String key) {
                // submit uses the form data's security code as the key for the PIN, not the value
                // delivered to this callback.
                key = formData.getSecurityCode();
                submit(key);
            }
        }, false);
    }

    /**
     * Checks run in order: the secure password first, then the code field's presence, then a
     * non-blank code. verify results −1, −2 and −3 map to empty, too short and unacceptable
     * characters; any other failure code leaves tips empty for the toast.
     */
    private boolean check() {
        if (et_psw != null) {
            if (!SAEditTextUtils.check(et_psw, getActivity())) {
                String tips = "";
                if (et_psw != null && (et_psw.verify() == -1)) {
                    tips = "密码不能为空";
                } else if (et_psw != null && (et_psw.verify() == -2)) {
                    tips = "密码小于最小长度";
                } else if (et_psw != null && (et_psw.verify() == -3)) {
                    tips = "密码字符不可接受";
                }
                Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (et_checkCode == null) {
                Toast.makeText(getActivity(), "验证码不能为空(System Error)", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (et_checkCode != null && TextUtils.isEmpty(et_checkCode.getText().toString().trim())) {
                et_checkCode.requestFocus();
                Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {
            Toast.makeText(getActivity(), "密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Resets both the displayed text and the secure control's own stored value.
     */
    private void clearPwd() {
        if (et_psw != null) {
            et_psw.setText("");
            et_psw.clear();
        }
    }

    @Override
    public Bundle callback(int flag, JSONObject jsonObject) {

        // Whatever the flag, the host is first told to hide the lock through a bundle carrying
        // only TYPE_Hide_Lock.
        if (callBack != null) {
            Bundle data = new Bundle();
            data.putInt(Common.TYPE, Common.TYPE_Hide_Lock);
            callBack.callback(data);
        }
        // Every branch clears the password field; the branches differ only in what else they show
        // or reset.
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
            try {
                // A missing returnCode makes get throw JSONException, which is caught so the
                // returnMessage toast below still runs.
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
        // The result of the base class's callback is returned once the page state has been
        // updated.
        return super.callback(flag, jsonObject);
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the base class's exitConfirm instead of closing the page
        // directly.
        exitConfirm();
    }

    /**
     * 根据字符串的哈希值生成一个数字串，并追加固定后缀
     */
    public static final String toFixedIntStr(String data) {
        // null gives only the suffix. Otherwise h uses the same 31-multiplier recurrence as
        // String.hashCode, with int overflow wrapping. For example "ab" gives 31 × 97 + 98 = 3105,
        // returned as "310591234", and an empty string gives "091234". Math.abs leaves
        // Integer.MIN_VALUE negative, so that hash keeps its minus sign.
        if (data == null) {
            return "91234";
        }
        int h = 0;
        char[] val = data.toCharArray();
        int len = val.length;
        for (int i = 0; i < len; i++) {
            h = 31 * h + val[i];
        }
        return Math.abs(h) + "91234";
    }

    @Override
    protected void exit() {
        // getActivity returns null once the fragment is detached; the resulting exception is
        // caught and logged rather than thrown.
        try {
            PAVolley.cancelPendingRequests(null);
            getActivity().setResult(Common.Result_Cancel);
            getActivity().finish();
        } catch (Exception e) {
            VolleyLog.e("Back Error: %s", e.getMessage());
        }
    }
}
