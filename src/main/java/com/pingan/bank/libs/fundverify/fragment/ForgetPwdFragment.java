/*
 * Runs a forgot-password screen: the user asks for an SMS code, types a new password twice into
 * SAEditText fields along with the code, and submits. The send button calls sendSMS, which posts
 * the OTP request and, when flag is "1", starts a 120 s countdown that locks the send button for
 * the first 60 s. The submit button runs check() to validate the fields, then next() shows the
 * lock and fetches a timestamp, then submit() encrypts the password with the form's security code
 * and posts the reset request. The FormData taken from the arguments carries the mobile number,
 * the request parameters, the code and the new password between these steps. Results go back to
 * the host through CallBack when isContinue is set; otherwise they are set as the activity result
 * and the activity finishes.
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

/**
 * The host activity must implement CallBack, and the arguments must hold a FormData under
 * form_data, or creation fails.
 */
@SuppressLint("NewApi")
public class ForgetPwdFragment extends BaseFragment {

    /**
     * check() treats this as the confirmation field, yet its encrypted value from getPinValue is
     * the one submitted as the new password.
     */
    private SAEditText et_psw;                  // 密码编辑框-密码控件
    /**
     * check() validates this first as the new password; its measured value is only compared with
     * et_psw and is never sent.
     */
    private SAEditText et_psw_1;                  // 密码编辑框-密码控件
    private EditText et_checkCode;              // 密码编辑框-验证码
    private Button pa_btn_send;                 // 按钮-发送
    private Button pa_btn_submit;               // 按钮-重置
    private Button pa_btn_cancel;               // 按钮-取消
    private TextView pa_phone_tip;              // 文本框-电话

    private Bundle args;                 // Bundle变量
    private FormData formData;                  // FormData对象

    /**
     * Length of the countdown started after a successful SMS send; together with DEFAULT_TIME_CHA
     * it splits into 60 s with the send button locked and 60 s with resend allowed.
     */
    private static final int DEFAULT_TIME = 120;            // 默认倒计时时间（秒）
    /**
     * Once the remaining whole seconds drop to this value, the send button is unlocked, so the
     * visible counter shows remaining seconds minus 60.
     */
    private static final int DEFAULT_TIME_CHA = 60;         // 默认倒计时失效之间差（秒）

    private static final String sms_tip = "短信验证码已发送至手机%1$s请在%2$s秒内输入"; // 短信发送成功提示文字格式
    private static final String sms_tip_over = "<font color='red'>短信验证码已失效，请重新获取</font>";//短信发送失败提示文字格式


    /**
     * Kept so that a new send or onDestroy can cancel a running countdown before it rewrites the
     * send button again.
     */
    private CountDownTimer countDownTimer;          // 倒计时对象指针
    /**
     * True only when the arguments carry TYPE_FROM equal to TYPE_DEFAULT; it chooses between
     * handing results to callBack and finishing the activity with a result code.
     */
    private boolean isContinue;

    /***
     * 请使用getInstance创建本类对象；公有的空构造供系统恢复Fragment时使用
     */
    public ForgetPwdFragment() {
    }

    /**
     * Holds the last instance made by getInstance; onDestroy clears it only while it still points
     * at the destroyed fragment, so a newer instance stays referenced.
     */
    private static ForgetPwdFragment newFragment;        // 对象指针

    /***
     * 获得一个Fragment对象
     *
     * @param args 传入Bundle参数
     * @return 返回ForgetPwdFragment对象
     */
    public static ForgetPwdFragment getInstance(Bundle args) {
        // Each call replaces the static reference; with null args the fragment gets no arguments,
        // and onCreate then throws because form_data is missing.
        newFragment = new ForgetPwdFragment();
        if (args != null) {
            newFragment.setArguments(args);
        }
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity does not implement CallBack.
        callBack = (CallBack) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = this.getArguments();

        // FormData supplies the mobile number, the security code and the base request parameters,
        // and stores the check code and new password for the reset request.
        if (args != null && args.containsKey("form_data")) {
            formData = (FormData) args.getSerializable("form_data");
        }

        isContinue = false;
        if (args != null && args.containsKey(Common.TYPE_FROM)) {
            if(Common.TYPE_DEFAULT == args.getInt(Common.TYPE_FROM)){ // 由其他页面进入，返回时交回给回调处理
                isContinue = true;
            }
        }

        // This check runs after isContinue is set, so a fragment without form data fails at
        // creation instead of later, when the phone hint or the requests read it.
        if (formData == null)
            throw new IllegalArgumentException("No Data Info!!!");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name in the host application's package at runtime; if no such
        // layout exists, getIdentifier returns 0 and inflate throws.
        rootView = inflater.inflate(getResources().getIdentifier("pa_x_fragment_forgetpsw", "layout", getActivity().getPackageName()), container, false);

        et_psw = rootView.findViewById(R.id.pa_et_pwd);
        et_psw_1 = rootView.findViewById(R.id.pa_et_pwd_1);

        et_checkCode = rootView.findViewById(R.id.pa_et_check_code);
        pa_btn_send = rootView.findViewById(R.id.pa_btn_check_code);

        pa_btn_submit = rootView.findViewById(R.id.pa_btn_submit);
        pa_btn_cancel = rootView.findViewById(R.id.pa_btn_cancel);
        pa_phone_tip = rootView.findViewById(R.id.pa_tv_phone_tip);

        // 初始化控件
        et_psw = SAEditTextUtils.initSAEditTextForFundVerify(et_psw);
        // The initializer's return value replaces the field, so later calls use whatever instance
        // it hands back.
        et_psw_1 = SAEditTextUtils.initSAEditTextForFundVerify(et_psw_1);

        // 密码图标
        et_psw.setCompoundDrawables(getPasswordDrawable(), null, null, null);
        et_psw_1.setCompoundDrawables(getPasswordDrawable(), null, null, null);

        // 手机号图标
        et_checkCode.setCompoundDrawables(getPhoneDrawable(), null, null, null);


        // 发送按钮监听事件
        pa_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });

        // 提交按钮监听事件
        pa_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts only after check() passes; next() then shows a lock that
                // submit or its listeners hide.
                if (check())
                    next();
            }
        });


        // 取消按钮监听事件
        pa_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reuses the back logic, so it either returns args to the host or goes to
                // the exit confirmation.
                onBackPressed();
            }
        });

        return rootView;


    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // After super, the hint shows the last four characters of the mobile number, e.g. 12345678
        // gives 5678; a mobile shorter than four characters makes subSequence throw.
        super.onActivityCreated(savedInstanceState);

        // 填充电话号码
        if (pa_phone_tip != null)
            pa_phone_tip.setText(String.format("手机号码后4位：%s", (formData.getMobile().subSequence(formData.getMobile().length() - 4, formData.getMobile().length()))));

        // 背景色
        if (pa_btn_send != null)
            pa_btn_send.requestFocus();
        // Submit gets the active background, while cancel and send get the disabled one; below
        // Jelly Bean the older setBackgroundDrawable is used because setBackground exists only
        // from API 16.
        if (pa_btn_submit != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                pa_btn_submit.setBackground(getButtonActiveBackgroundDrawable());
            else
                pa_btn_submit.setBackgroundDrawable(getButtonActiveBackgroundDrawable());
        }
        if (pa_btn_cancel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                pa_btn_cancel.setBackground(getButtonDisableBackgroundDrawable());
            else
                pa_btn_cancel.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
        }
        if (pa_btn_send != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                pa_btn_send.setBackground(getButtonDisableBackgroundDrawable());
            else
                pa_btn_send.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
        }
        // The send button starts enabled with the label 发送; sendSMS and the countdown later switch
        // it to the counter or to 重发.
        if (pa_btn_send != null) {
            pa_btn_send.setText("发送");
            pa_btn_send.setClickable(true);
        }

    }

    /***
     * 发送SMS
     */
    private void sendSMS() {
        // A running countdown is stopped first so it cannot keep writing to the send button while
        // the new request is pending.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        showLock();

        // Clearing the field means check() will not pass until a code is typed again after this
        // send.
        et_checkCode.setText("");

        StringRequest request = new StringRequest(Request.Method.POST, Common.URL_Verify_OTP, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                VolleyLog.v("FundVerify: SMS: %s", s);

                // The lock is hidden before parsing, so every reply ends the wait; an empty body
                // then does nothing more, with no toast and no countdown.
                hideLock();

                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s.trim());
                        if (jsonObject.has("flag")) {
                            // The flag is compared as text, so a numeric 1 and a string "1" both
                            // count as success, and only success starts the countdown that locks
                            // resend.
                            if ("1".equalsIgnoreCase(jsonObject.get("flag").toString())) {
                                Toast.makeText(getActivity(), "发送短信成功", Toast.LENGTH_SHORT).show();

                                startTimeDown();

                            } else {
                                // If remark is absent, the failure toast shows no reason.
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
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.e("FundVerify: error: %s", VolleyErrorHelper.getMessage(volleyError, getActivity()));
                hideLock();

                Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_SHORT).show();

                // A countdown cancelled at the start of sendSMS may have left the button disabled
                // mid-count, so a network failure reopens it here as 重发.
                pa_btn_send.setClickable(true);
                pa_btn_send.setText("重发");

            }
        }) {
            // Volley calls getParams when it builds the request body, so FormData is read at send
            // time; this request passes '1' where the reset request passes 'R'.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = formData.getBaseParams('1');

                // 打印请求参数
                LogTool.printMap(params);

                return params;
            }
        };

        PAVolley.addToRequestQueue(request);

    }


    /***
     * 提交更改
     *
     * @param random 用于获取密码密文的随机数
     */
    private void submit(final String random) {
        // random here is the security code taken from FormData in next(), not the server value; if
        // it is null or empty, the attempt ends with the lock hidden.
        if (random == null || TextUtils.isEmpty(random)) {
            hideLock();
            Toast.makeText(getActivity(), "请求失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 客户输入的密码
        final String pwd = et_psw.getPinValue(random);

        // getPinValue gives the password in encrypted form using random; an empty result stops the
        // attempt before any request is sent.
        if (TextUtils.isEmpty(pwd)) {
            hideLock();
            Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The code and password are stored in the shared formData before the request is built;
            // the error listener blanks both again, while server replies leave them set.
            formData.setCheckCode(et_checkCode.getText().toString().trim());
            // 设置新密码
            formData.setNewPassword(pwd);

            final StringRequest request = new StringRequest(Request.Method.POST, Common.URL_Verify_ForgetPwd, new Response.Listener<String>() {

                @Override
                public void onResponse(String s) {
                    hideLock();
                    VolleyLog.v("FundVerify: Submit: %s",  s);

                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s.trim());
                            if (jsonObject.has("flag")) {
                                if ("1".equalsIgnoreCase(jsonObject.get("flag").toString())) {

                                    // With isContinue, success goes through onBackPressed, which
                                    // hands args to the host with TYPE_BACK; otherwise the
                                    // activity finishes with Result_OK, the result URI and the raw
                                    // JSON under pay_result_data_back.
                                    if (isContinue) {// 如果是其他的反回
                                        Toast.makeText(getActivity(), "重置密码成功", Toast.LENGTH_SHORT).show();
                                        // 重置完后 直接后退回去
                                        onBackPressed();
                                    }else {
                                        // 反回信息
                                        Intent intent = new Intent();
                                        intent.setData(Uri.parse("fundverify://result/ok/"));
                                        intent.putExtra("pay_result_data_back", s.trim());
                                        getActivity().setResult(Common.Result_OK, intent);
                                        // Pending requests are cancelled before finish, so no late
                                        // reply reaches the closing activity.
                                        PAVolley.cancelPendingRequests(null);
                                        getActivity().finish();
                                    }

                                } else {

                                    // A missing remark counts as any other remark.
                                    try {
                                        // Remarks are matched by substring. A dynamic password
                                        // error only shows the remark. A payment password error
                                        // shows it and at once requests a new SMS. Any other
                                        // remark ends the flow the way success does, but with
                                        // Result_Failed.
                                        if (jsonObject.optString("remark").contains("动态密码错误")) {
                                            Toast.makeText(getActivity(), "失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                        } else if (jsonObject.optString("remark").contains("支付密码错误")) {
                                            Toast.makeText(getActivity(), "失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                            sendSMS();
                                        } else {
                                            if (isContinue) {// 如果是其他的反回
                                                Toast.makeText(getActivity(), "失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
                                            }else {
                                                // 反回信息
                                                Intent intent = new Intent();
                                                intent.setData(Uri.parse("fundverify://result/failed/"));
                                                intent.putExtra("pay_result_data_back", s.trim());
                                                getActivity().setResult(Common.Result_Failed, intent);
                                                PAVolley.cancelPendingRequests(null);
                                                getActivity().finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }


                                }
                            } else {
                                // A missing flag, unparseable JSON and an empty body all show the
                                // same system error toast and leave formData unchanged.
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
                public void onErrorResponse(VolleyError volleyError) {
                    hideLock();
                    // Only network errors reset the code and new password held in formData; no
                    // toast is shown, and hiding the lock lets the user retry.
                    formData.setCheckCode("");
                    formData.setNewPassword("");
                    VolleyLog.e("FundVerify: submit error: %s", VolleyErrorHelper.getMessage(volleyError, getActivity()));

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = formData.getBaseParams('R');

                    // 打印请求参数
                    LogTool.printMap(params);

                    return params;
                }
            };

            PAVolley.addToRequestQueue(request);
        }



    }

    /***
     * 启动倒计时
     */
    private void startTimeDown() {
        // Ticks come once a second for 120 s, and cur is the number of whole seconds left. While
        // cur is above 60, the button shows cur minus 60 padded to three digits and cannot be
        // clicked; e.g. 105 s left gives t = 45, shown as "045". From 60 s down, it reads 重发 and
        // is clickable.
        countDownTimer = new CountDownTimer(DEFAULT_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) { // 每一秒调用一次

                long cur = millisUntilFinished / 1000;

                if (cur <= DEFAULT_TIME_CHA) { // 到最后的C秒,转态改回

                    if (pa_btn_send != null) {
                        pa_btn_send.setText("重发");
                        pa_btn_send.setClickable(true);
                    }

                } else { // 前面的S-C秒
                    long t = cur - DEFAULT_TIME_CHA;

                    if (t < 10) {
                        pa_btn_send.setText("00" + t);
                    } else if (t < 100) {
                        pa_btn_send.setText("0" + t);
                    } else {
                        pa_btn_send.setText(t + "");
                    }
                    pa_btn_send.setClickable(false);
                }

            }

            @Override
            public void onFinish() {
                // When the full 120 s ends, the button is left in the same resend state that the
                // final 60 s of ticks set.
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

    /***
     * 获取随机数后提交
     */
    private void next() {
        // The lock shown here is hidden by submit's early returns or by its request listeners.
        showLock();
        TimestampAndTokenUtil.getTimestampRandom(getActivity(), new TimestampAndTokenUtil.TimeastampAndTokenBack() {
            // This two-argument callback does nothing, so only a call to the single-argument one
            // leads to submit.
            @Override
            public void gotTimestamp(String random, String token) {
                // 未使用
            }

            @Override
            public void gotTimestamp(String random) {
                // 使用本地安全码替代获取到的随机数
                random = formData.getSecurityCode();
                submit(random);
            }
        }, false);
    }

    /***
     * 检验SAEdit控件的合法性
     *
     * @return 校验通过返回true
     */
    private boolean check() {
        // SAEdit
        if (et_psw_1 != null) {
            // The checks run in this order: new password field, confirmation field, their match,
            // then the code; the first failure shows its toast and returns false. verify() results
            // -1, -2 and -3 mean empty, too short and unacceptable characters, and verify() is
            // called again for each comparison.
            if (!SAEditTextUtils.check(et_psw_1, getActivity())) {
                String tips = "";
                if (et_psw_1.verify() == -1) {
                    tips = "新密码不能为空";
                } else if (et_psw_1.verify() == -2) {
                    tips = "新密码小于最小长度";
                } else if (et_psw_1.verify() == -3) {
                    tips = "新密码字符不可接受";
                }
                Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getActivity(), "新密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (et_psw != null) {
            // SAEdit控件合法性检测

            if (!SAEditTextUtils.check(et_psw, getActivity())) {
                String tips = "";
                if (et_psw.verify() == -1) {
                    tips = "确认密码不能为空";
                } else if (et_psw.verify() == -2) {
                    tips = "确认密码小于最小长度";
                } else if (et_psw.verify() == -3) {
                    tips = "确认密码字符不可接受";
                }

                Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // 两者都不为空的情况下： 判断两次密码是否一致
                if (et_psw_1 != null & et_psw != null) {
                    // Equality is tested on getMeasureValue of both fields, not on their encrypted
                    // values.
                    if (!et_psw.getMeasureValue().equals(et_psw_1.getMeasureValue())) {
                        Toast.makeText(getActivity(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), "确认密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (et_checkCode == null) {
            Toast.makeText(getActivity(), "验证码不能为空(System Error)", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // The code must be non-blank after trimming; on failure, focus moves to the code
            // field.
            if (et_checkCode != null && TextUtils.isEmpty(et_checkCode.getText().toString().trim())) {
                et_checkCode.requestFocus();
                Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /*
    清空SAEdit控件
     */
    private void clearPwd() {
        // Called from every branch of callback; fields that are not bound yet are skipped.
        if (et_psw != null) {
            et_psw.setText("");
            et_psw.clear();
        }
        if (et_psw_1 != null) {
            et_psw_1.setText("");
            et_psw_1.clear();
        }
    }

    /***
     * 处理回调结果
     */
    @Override
    public Bundle callback(int flag, JSONObject jsonObject) {
        // The host is told with type 408 before flag is handled, whatever its value.
        if (callBack != null) {
            // A fresh Bundle is used here, so the fragment's args are not changed by the hide-lock
            // notice.
            Bundle data = new Bundle();
            data.putInt(Common.TYPE, Common.TYPE_Hide_Lock);
            callBack.callback(data);
        }

        // Every branch clears both password fields. SUCCESS does only that, and NEDDLOGIN also shows
        // returnMessage.
        if (flag == SUCCESS) {

            // 清空SAEdit控件
            clearPwd();

        } else if (flag == NEDDLOGIN) {

            // 清空SAEdit控件
            clearPwd();

            // If returnMessage is missing, no toast is shown; a JSONException from get is ignored.
            if (jsonObject != null && jsonObject.has("returnMessage")) {
                try {
                    Toast.makeText(getActivity(), jsonObject.get("returnMessage").toString(), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {

                }
            }

        } else {
            // 清空SAEdit控件
            clearPwd();

            try {

                // If returnCode is missing, get throws, the catch skips the reset, and the
                // returnMessage toast below still runs; when the code matches this value, the SMS
                // code field is emptied and focused.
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

        // BaseFragment's own handling runs last, and its Bundle is what gets returned.
        return super.callback(flag, jsonObject);
    }

    @Override
    public void onBackPressed() {
        if (isContinue) {// 如果是其他原因的返回
            try {
                if (callBack != null) {
                    // TYPE_BACK is written into the fragment's own arguments Bundle, which is then
                    // handed to the host; exceptions are swallowed, so a failing host callback
                    // leaves the screen in place.
                    args.putInt(Common.TYPE, Common.TYPE_BACK);
                    callBack.callback(args);
                }
            } catch (Exception e) {
            }
        } else {
            // Without isContinue, BaseFragment's exit confirmation handles the back action
            // instead.
            exitConfirm();
        }
    }

    @Override
    protected void exit() {
        try {
            // Outstanding requests are cancelled before the activity finishes with Result_Cancel;
            // any exception is logged rather than thrown.
            PAVolley.cancelPendingRequests(null);
            getActivity().setResult(Common.Result_Cancel);
            getActivity().finish();
        } catch (Exception e) {
            VolleyLog.e("Back Error: %s", e.getMessage());
        }
    }
}
