/*
 * A password-setting page that confirms the change with an SMS code, built from a serialized
 * FormData passed in its arguments. The send button posts to the OTP URL and, on success, starts a
 * countdown that locks resending. The submit button runs check(), then next(), then submit(): the
 * PIN is read from the secure field using the form's security code, stored in formData, and posted
 * to the set-password URL. The result either returns control to the host through CallBack (when
 * isContinue) or sets an activity result and finishes. formData, countDownTimer and the static
 * newFragment are shared across these steps.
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
public class SetPwdFragment extends BaseFragment {

	/**
	 * Kept as a field because onBackPressed writes Common.TYPE into this same bundle and hands it
	 * back to the host.
	 */
	private Bundle args;// 页面之间数据传递

	private SAEditText et_psw;// 交易密码
	private SAEditText et_psw_1;// 交易密码确认
	private EditText et_checkCode;// 短信验证码

	private Button pa_btn_send;// 发送短信
	private Button pa_btn_submit;// 提交
	private Button pa_btn_cancel;// 取消

	private TextView pa_phone_tip;// 发送短信手机号后四位提示
	private FormData formData;

	/**
	 * The two limits split the 120 s timer: while more than 60 s remain the send button is locked,
	 * and during the last 60 s a resend is allowed.
	 */
	private static final int DEFAULT_TIME = 120;// 短信验证码过期时长
	private static final int DEFAULT_TIME_CHA = 60;// 再次发送短信的间隔时间
	private static final String sms_tip = "短信验证码已发送至手机%1$s请在%2$s秒内输入";
	private static final String sms_tip_over = "<font color='red'>短信验证码已失效，请重新获取</font>";

	private boolean isContinue;// type_from为512时为true，成功后回退而非结束页面

	/**
	 * Records the new instance in the static newFragment. Null args leave no arguments set, so
	 * onCreate will then throw because form_data is absent.
	 */
	public static SetPwdFragment getInstance(Bundle args) {
		newFragment = new SetPwdFragment();
		if (args != null)
			newFragment.setArguments(args);
		return newFragment;
	}

	public SetPwdFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The hosting activity must implement CallBack or this cast throws ClassCastException; the
		// reference is used later for hide-lock and back notifications.
		callBack = (CallBack) activity;
		super.onAttach(activity);
	}

	/**
	 * Points to the most recently built instance and is cleared in onDestroy only when it still
	 * refers to that fragment.
	 */
	private static SetPwdFragment newFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = getArguments();

		if (null != args) {
			if (args.containsKey("form_data"))// 页面间数据传递
				formData = (FormData) args.getSerializable("form_data");
		}

		isContinue = false;
		if (null != args) {
			// isContinue is true only when TYPE_FROM is present and equals Common.TYPE_DEFAULT;
			// any other value, or a missing key, takes the activity-result path.
			if (args.containsKey(Common.TYPE_FROM)
					&& Common.TYPE_DEFAULT == args.getInt(Common.TYPE_FROM))
				isContinue = true;
		}

		// Later code dereferences formData with no null check, so the page refuses to start
		// without it.
		if (null == formData)
			throw new IllegalArgumentException("No Data Info!!!");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is looked up by name in the host package at runtime, so that package must
		// define pa_x_fragment_setpsw.
		rootView = inflater.inflate(
				getResources().getIdentifier("pa_x_fragment_setpsw", "layout", getActivity().getPackageName()),
				container, false);

		et_psw = rootView.findViewById(R.id.et_psw);
		et_psw_1 = rootView.findViewById(R.id.et_psw_1);
		et_checkCode = rootView.findViewById(R.id.et_checkCode);
		pa_btn_send = rootView.findViewById(R.id.pa_btn_send);
		pa_btn_submit = rootView.findViewById(R.id.pa_btn_submit);
		pa_btn_cancel = rootView.findViewById(R.id.pa_btn_cancel);
		pa_phone_tip = rootView.findViewById(R.id.pa_phone_tip);

		// The fields are reassigned to the returned instances, and all later calls use those.
		et_psw = SAEditTextUtils.initSAEditTextForFundVerify(et_psw);
		et_psw_1 = SAEditTextUtils.initSAEditTextForFundVerify(et_psw_1);

		et_psw.setCompoundDrawables(getPasswordDrawable(), null, null, null);
		et_psw_1.setCompoundDrawables(getPasswordDrawable(), null, null, null);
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

		if (null != pa_phone_tip) {
			// This requires the mobile number to have at least four characters, since a shorter
			// value gives subSequence a negative start and throws.
			pa_phone_tip.setText("手机号码后4位：" + formData.getMobile().subSequence(formData.getMobile().length() - 4, formData.getMobile().length()));
		}

		if (null != pa_btn_send)
			pa_btn_send.requestFocus();

		if (null != pa_btn_submit) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				pa_btn_submit.setBackground(getButtonActiveBackgroundDrawable());
			else
				pa_btn_submit.setBackgroundDrawable(getButtonActiveBackgroundDrawable());
		}

		if (null != pa_btn_cancel) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				pa_btn_cancel.setBackground(getButtonDisableBackgroundDrawable());
			else
				pa_btn_cancel.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
		}

		if (null != pa_btn_send) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				pa_btn_send.setBackground(getButtonDisableBackgroundDrawable());
			else
				pa_btn_send.setBackgroundDrawable(getButtonDisableBackgroundDrawable());
		}

		// The send button starts enabled, so the first SMS can be requested at once.
		if (null != pa_btn_send) {
			pa_btn_send.setText("发送");
			pa_btn_send.setClickable(true);
		}
	}

	private void sendSMS() {
		// Stops any running countdown so that a second send never leaves two timers updating the
		// button.
		if (null != countDownTimer)
			countDownTimer.cancel();
		showLock();

		// A new code is about to be issued, so the old input is discarded.
		et_checkCode.setText("");

		StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.URL_Verify_OTP,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						VolleyLog.v("FundVerify: SMS: %s", response);
						hideLock();

						if (!TextUtils.isEmpty(response)) {

							try {
								JSONObject jsonObject = new JSONObject(response.trim());

								if (jsonObject.has("flag")) {
									// The flag is compared as text, so both a numeric 1 and the
									// string "1" count as success.
									if ("1".equalsIgnoreCase(jsonObject.get("flag").toString())) {
										Toast.makeText(getActivity(), "发送短信成功", Toast.LENGTH_SHORT).show();
										// The countdown starts only on success; the failure
										// branches leave the button as it was.
										startTimeDown();
									} else {
										try {
											Toast.makeText(getActivity(),
													"发送短信失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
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
						} else {
							Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("FundVerify: error: %s", VolleyErrorHelper.getMessage(error, getActivity()));
						hideLock();
						Toast.makeText(getActivity(), "发送短信失败", Toast.LENGTH_SHORT).show();
						// A transport error re-enables the button at once and labels it as a
						// resend.
						pa_btn_send.setClickable(true);
						pa_btn_send.setText("重发");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The request body is rebuilt from formData with the type char '1'; submit uses
				// 'S' against the same form.
				Map<String, String> tmpParams = formData.getBaseParams('1');
				LogTool.printMap(tmpParams);
				return tmpParams;
			}
		};

		PAVolley.addToRequestQueue(stringRequest);
	}

	private void submit(String timestamp) {

		// A missing value releases the lock taken in next() before returning, so the page is not
		// left blocked.
		if (null == timestamp || TextUtils.isEmpty(timestamp)) {
			hideLock();
			Toast.makeText(getActivity(), "请求失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}

		// The secure field produces the password value bound to this timestamp; an empty result
		// means the control failed, and the request is abandoned.
		String pwd = et_psw.getPinValue(timestamp);

		if (TextUtils.isEmpty(pwd)) {
			hideLock();
			Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
			return;
		}

		// formData is updated before queuing because getParams reads it when Volley builds the
		// body.
		formData.setCheckCode(et_checkCode.getText().toString().trim());
		formData.setNewPassword(pwd);

		StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.URL_Verify_SetPwd,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						hideLock();
						VolleyLog.v("FundVerify: Submit: %s", response);

						if (!TextUtils.isEmpty(response)) {

							try {
								JSONObject jsonObject = new JSONObject(response.trim());

								if (jsonObject.has("flag")) {
									if ("1".equalsIgnoreCase(jsonObject.get("flag").toString())) {

										if (isContinue) {
											Toast.makeText(getActivity(), "设置密码成功", Toast.LENGTH_SHORT).show();
											onBackPressed();
										} else {
											Intent intent = new Intent();
											// The caller receives a result URI and the trimmed raw
											// response under pay_result_data_back.
											intent.setData(Uri.parse("fundverify://result/ok/"));
											intent.putExtra("pay_result_data_back", response.trim());
											getActivity().setResult(Common.Result_OK, intent);

											/* 取消所有请求 */
											PAVolley.cancelPendingRequests(null);
											/* finish */
											getActivity().finish();
										}

									} else {
										try {
											// A missing "remark" counts as any other failure.
											if (jsonObject.optString("remark").contains("动态密码错误")) {
												Toast.makeText(getActivity(),
														"失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
											} else if (jsonObject.optString("remark").contains("支付密码错误")) {
												Toast.makeText(getActivity(),
														"失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
												// 重新获取短信验证码
												sendSMS();
											} else {
												// 其他失败
												if (isContinue) {
													Toast.makeText(getActivity(),
															"失败:" + jsonObject.optString("remark"), Toast.LENGTH_SHORT).show();
												} else {
													Intent intent = new Intent();
													intent.setData(Uri.parse("fundverify://result/failed/"));
													intent.putExtra("pay_result_data_back", response.trim());
													getActivity().setResult(Common.Result_Failed, intent);

													/* 取消所有请求 */
													PAVolley.cancelPendingRequests(null);
													/* finish */
													getActivity().finish();
												}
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
						// The code and password are wiped from formData so that a later request
						// cannot reuse them.
						formData.setCheckCode("");
						formData.setNewPassword("");
						VolleyLog.e("FundVerify: submit error: %s", VolleyErrorHelper.getMessage(error, getActivity()));
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> tmpParams = formData.getBaseParams('S');
				LogTool.printMap(tmpParams);
				return tmpParams;
			}
		};

		PAVolley.addToRequestQueue(stringRequest);
	}

	// 开启短信验证码定时器
	private CountDownTimer countDownTimer;

	private void startTimeDown() {
		/** 设置倒计时120s,间隔1s */
		countDownTimer = new CountDownTimer(DEFAULT_TIME * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds remaining, rounded down by integer division.
				long cur = millisUntilFinished / 1000;

				if (cur <= DEFAULT_TIME_CHA) {
					if (null != pa_btn_send) {
						pa_btn_send.setText("重发");
						pa_btn_send.setClickable(true);
					}
				} else {
					// t is the seconds left until resending unlocks, padded to three digits; for
					// example, 90 s remaining gives t = 30, shown as "030".
					long t = cur - DEFAULT_TIME_CHA;

					if (t < 10)
						pa_btn_send.setText("00" + t);
					else if (t < 100)
						pa_btn_send.setText("0" + t);
					else
						pa_btn_send.setText("" + t);
					pa_btn_send.setClickable(false);
				}
			}

			@Override
			public void onFinish() {
				// Covers the case where the final tick does not land within the last 60 seconds,
				// so the button is always re-enabled at the end.
				if (null != pa_btn_send) {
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
		// The check keeps a newer instance stored in newFragment from being dropped when an older
		// one is destroyed.
		if (newFragment == this) {
			newFragment = null;
		}
		super.onDestroy();
	}

	private void next() {
		showLock();

		// Only the single-argument callback acts; the timestamp-and-token variant is left empty.
		TimestampAndTokenUtil.getTimestampRandom(getActivity(), new TimestampAndTokenUtil.TimeastampAndTokenBack() {

			@Override
			public void gotTimestamp(String timestamp, String token) {
			}

			@Override
			public void gotTimestamp(String timestamp) {
				// 使用表单中的安全码代替获取到的时间戳
				timestamp = formData.getSecurityCode();
				// submit's empty check therefore applies to the form's security code, not to the
				// fetched timestamp.
				submit(timestamp);
			}
		}, false);

	}

	// 检查输入
	private boolean check() {

		// Checks run in order: et_psw_1, et_psw, equality, then the SMS code. The first failure
		// shows a toast and returns false. verify() codes -1, -2 and -3 select the message, and
		// any other code leaves tips empty.
		if (null != et_psw_1) {
			if (!SAEditTextUtils.check(et_psw_1, getActivity())) {
				String tips = "";
				if (et_psw_1.verify() == -1)
					tips = "密码不能为空";
				else if (et_psw_1.verify() == -2)
					tips = "密码小于最小长度";
				else if (et_psw_1.verify() == -3)
					tips = "密码字符不可接受";

				Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(getActivity(), "密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (null != et_psw) {
			if (!SAEditTextUtils.check(et_psw, getActivity())) {
				String tips = "";
				if (et_psw.verify() == -1)
					tips = "确认密码不能为空";
				else if (et_psw.verify() == -2)
					tips = "确认密码小于最小长度";
				else if (et_psw.verify() == -3)
					tips = "确认密码字符不可接受";

				Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(getActivity(), "确认密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Equality is judged on getMeasureValue of both secure fields, not on their visible text.
		if (et_psw_1 != null & et_psw != null && !et_psw.getMeasureValue().equals(et_psw_1.getMeasureValue())) {
			Toast.makeText(getActivity(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (null == et_checkCode) {
			Toast.makeText(getActivity(), "验证码不能为空(System Error)", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (null != et_checkCode && TextUtils.isEmpty(et_checkCode.getText().toString().trim())) {
			et_checkCode.requestFocus();
			Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * setText clears what is displayed, while clear() resets the secure control's own input state.
	 */
	private void clearPwd() {
		if (null != et_psw) {
			et_psw.setText("");
			et_psw.clear();
		}

		if (null != et_psw_1) {
			et_psw_1.setText("");
			et_psw_1.clear();
		}
	}

	@Override
	public Bundle callback(int flag, JSONObject jsonObject) {

		// The host is asked to hide the lock before any flag is handled, so every outcome releases
		// the page.
		if (null != callBack) {
			Bundle data = new Bundle();
			data.putInt(Common.TYPE, Common.TYPE_Hide_Lock);
			callBack.callback(data);
		}

		if (flag == SUCCESS) {
			// Passwords are cleared on every flag, so the user must re-enter both after any
			// response.
			clearPwd();
		} else if (flag == NEDDLOGIN) {
			clearPwd();

			if (null != jsonObject && jsonObject.has("returnMessage"))
				try {
					Toast.makeText(getActivity(), jsonObject.get("returnMessage").toString(), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
				}
		} else {
			clearPwd();

			// 验证码输错
			try {
				// A missing returnCode makes get throw; the catch skips only the code reset, and
				// returnMessage is still shown below.
				if (null != jsonObject && "epayorigsign.validation.ePay.managerId".equalsIgnoreCase(jsonObject.get("returnCode").toString())) {
					if (null != et_checkCode) {
						et_checkCode.setText("");
						et_checkCode.requestFocus();
					}
				}
			} catch (JSONException e) {
			}

			if (null != jsonObject && jsonObject.has("returnMessage"))
				try {
					Toast.makeText(getActivity(), jsonObject.get("returnMessage").toString(), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
				}
		}

		return super.callback(flag, jsonObject);
	}

	@Override
	public void onBackPressed() {
		if (isContinue) {
			try {
				if (null != callBack) {
					// The same argument bundle, now tagged with TYPE_BACK, goes back to the host,
					// which decides where to navigate.
					args.putInt(Common.TYPE, Common.TYPE_BACK);
					callBack.callback(args);
				}
			} catch (Exception e) {
			}
		} else {
			// Outside the continue flow, leaving goes through exitConfirm rather than ending the
			// activity directly.
			exitConfirm();
		}
	}

	@Override
	protected void exit() {
		// Pending requests are cancelled before finishing so that their listeners do not touch a
		// closed page; a detached activity makes getActivity() null, and the resulting exception
		// is only logged.
		try {
			/* 取消所有请求 */
			PAVolley.cancelPendingRequests(null);
			/* 退出页面 */
			getActivity().setResult(Common.Result_Cancel);
			getActivity().finish();
		} catch (Exception e) {
			VolleyLog.e("Back Error: %s", e.getMessage());
		}
	}

}
