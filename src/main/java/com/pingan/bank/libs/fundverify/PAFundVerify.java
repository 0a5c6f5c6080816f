/*
 * Checks the installed APK against a manifest and then launches a fund-verification screen. The
 * constructor reads the name and CRC of every file entry in the APK's zip. It then reads the asset
 * "file", Base64-decodes it and parses it as JSON into a FileCRC list, and checks each listed
 * entry against the APK. A mismatch or an unreadable manifest throws, so no instance exists after
 * a failed check. start() relies on the mContext, sign, appKey and source fields set by the
 * constructor. It validates the caller's parameter map, reporting the first problem through
 * FundVerifyBack.failedCheck. It then launches FundVerifyActivity for a result with the data and a
 * type code mapped from the TYPE_ constants.
 */
package com.pingan.bank.libs.fundverify;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pingan.bank.libs.fundverify.model.FileCRC;
import com.pingan.bank.libs.fundverify.model.FileEntry;
import com.pingan.bank.libs.fundverify.model.SerializableData;
import android.util.Base64;
import com.pingan.bank.libs.fundverify.util.EscapeUtil;
import com.pingan.bank.libs.fundverify.util.LogTool;
import com.pingan.bank.libs.fundverify.util.MD5Util;
import com.pingan.bank.libs.fundverify.util.SignUtil;
import com.pingan.bank.libs.pavolley.PAVolley;
import com.pingan.bank.libs.pavolley.toolbox.VolleyErrorHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class PAFundVerify {
	private Activity mContext;

	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it with its own
	 * isNet value.
	 */
	private static boolean debug = false;

	/**
	 * Uppercased result of SignUtil.getSign for this package, passed as the "sign" extra and
	 * stored in the request data.
	 */
	private String sign;
	private String appKey;

	/**
	 * The host app's package name, taken from the Activity in the constructor.
	 */
	private String source;

	private static final String USER_AGENT = "PingAn_Bank_ANDROID FundVerify/1/1.0";

	static boolean isDebug() {
		return debug;
	}

	/**
	 * start maps these to Common type codes. Any other int gets Common.TYPE_DEFAULT, but the
	 * "orig" check in start runs only when type equals exactly TYPE_DEFAULT.
	 */
	public static final int TYPE_DEFAULT = 0x0301;

	public static final int TYPE_SET_PASSWORD = 0x0302;

	public static final int TYPE_MODIFY_PASSWORD = 0x0303;

	public static final int TYPE_FORGET_PASSWORD = 0x0304;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            app实例
	 * @param appKey
	 *            appKey Kit标识
	 * @param isNet
	 *            是否为测试
	 */
	public PAFundVerify(Activity context, String appKey, boolean isNet) {
		// Assigned before the argument checks, so a constructor call that throws still changes the
		// static flag.
		debug = isNet;

		Log.i("FundVerify", "PingAn Bank FundVerify -> Version: 1/1.0");

		if (context == null) {
			throw new IllegalArgumentException("FundVerify: Context is Null!");
		}
		if (TextUtils.isEmpty(appKey)) {
			throw new IllegalArgumentException("FundVerify: appKey is Null!");
		}

		Common.isDebug = isDebug();
		this.mContext = context;
		this.appKey = appKey;
		this.source = context.getPackageName();

		sign = SignUtil.getSign(context, source).toUpperCase();

		PAVolley.init(context, USER_AGENT, Common.isDebug);
		VolleyLog.DEBUG = Common.isDebug;

		// Path of the installed APK, which is opened as a zip archive to read per-entry CRCs.
		String sourceDir = context.getApplicationInfo().sourceDir;
		List<FileEntry> files = new ArrayList<FileEntry>();
		ZipFile file = null;
		try {
			file = new ZipFile(new File(sourceDir));
			Enumeration<? extends ZipEntry> enu = file.entries();
			while (enu.hasMoreElements()) {
				ZipEntry ze = enu.nextElement();
				// Directories are skipped; only file entries are recorded with their name and
				// stored CRC.
				if (!ze.isDirectory()) {
					// Logs each entry only when sign matches this fixed value, compared ignoring
					// case.
					if ("d3514f6981ae99de5f14d2c9ba2fb4b9".equalsIgnoreCase(sign)) {
						Log.d("Zip", "--1-->crc" + ze.getCrc() + " name->" + ze.getName());
					}
					FileEntry entry = new FileEntry();
					entry.setCrc(ze.getCrc());
					entry.setName(ze.getName());
					files.add(entry);
				}
			}
			// An IOException is swallowed here. With files empty, every manifest entry then fails
			// the missing-file check below.
			file.close();
		} catch (IOException e) {
		}

		// 按文件名索引APK中的条目
		Map<String, FileEntry> apkentry = new HashMap<String, FileEntry>();
		// Zip entry names act as keys, so a repeated name keeps the last entry read.
		for (FileEntry entry : files) {
			apkentry.put(entry.getName(), entry);
		}

		try {
			// The asset is read fully into memory, decoded with the platform default charset,
			// Base64-decoded with DEFAULT flags (which tolerate line breaks), then parsed by Gson.
			InputStream in = context.getResources().getAssets().open("file");
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			byte[] bs = bos.toByteArray();
			bos.close();
			in.close();
			String json = new String(bs);
			json = new String(Base64.decode(json, Base64.DEFAULT));

			Gson gson = new Gson();

			FileCRC fileCRC = gson.fromJson(json, FileCRC.class);

			// A missing files list is treated the same as an unparseable manifest.
			if (fileCRC != null && fileCRC.getFiles() != null) {

				List<FileEntry> entrys = fileCRC.getFiles();
				for (FileEntry entry : entrys) {
					// Every manifest entry, including the ones checked by MD5, must name a file
					// present in the APK. An empty name also fails.
					if (TextUtils.isEmpty(entry.getName()) || !apkentry.containsKey(entry.getName())) {
						throw new RuntimeException("!!!CRC校验失败--缺失文件 " + entry.getName() + "!!!");
					}

					FileEntry crcentry = apkentry.get(entry.getName());
					// Entries with an id are checked by MD5 of a raw resource resolved from id,
					// type and package name, instead of by CRC.
					if (!TextUtils.isEmpty(entry.getId())) {
						String md5 = MD5Util.getFileMD5String(context.getResources().openRawResource(context.getResources().getIdentifier(entry.getId(), entry.getType(), context.getPackageName())));
						md5 = md5.toLowerCase();
						// The check uses contains, not equals, after lowercasing both sides. For
						// example, a manifest md5 of "ABC123,DEF456" accepts a computed "def456".
						if (TextUtils.isEmpty(entry.getMd5()) || !entry.getMd5().toLowerCase().contains(md5)) {
							throw new RuntimeException("!!!MD5校验失败--文件校验失败 " + entry.getName() + "!!!");
						}
					} else {
						// CRC comparison uses the value stored in the APK's zip directory, not a
						// recomputed checksum.
						if (crcentry == null || entry.getCrc() != crcentry.getCrc()) {
							throw new RuntimeException("!!!CRC校验失败--文件校验失败 " + entry.getName() + "!!!");
						}
					}

				}

			} else {
				throw new NullPointerException("!!!CRC校验失败--未识别信息!!!");
			}
		} catch (IOException e) {
			// Failures to read the manifest asset or a raw resource are rethrown as
			// NullPointerException carrying this message.
			throw new NullPointerException("!!!CRC校验失败--未读取信息!!!");
		}

	}

	/**
	 * 发送请求
	 * 
	 * @param mBack
	 *            回调
	 * @param osData
	 *            请求参数
	 * @param type
	 *            验证类型
	 */
	public void start(final FundVerifyBack mBack, HashMap<String, String> osData, final int type) {
		// tempData is a shallow copy of osData, so later caller edits to osData do not reach the
		// launched activity. A null osData throws here.
		final SerializableData mData = new SerializableData();
		Iterator<Map.Entry<String, String>> iter = osData.entrySet().iterator();
		HashMap<String, String> tempData = new HashMap<String, String>();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();

			tempData.put(entry.getKey(), entry.getValue());
		}

		// Required keys are checked in a fixed order: orderid, P2PCode, thirdCustId, custAccId,
		// mobile. The first absent or blank value (after trim) triggers failedCheck and stops the
		// method.
		if (tempData.containsKey("orderid")) {
			if (TextUtils.isEmpty(tempData.get("orderid").trim())) {
				if (mBack != null) {
					mBack.failedCheck("本次交易流水号为空，不能处理该请求");
				}
				return;
			}
		} else {
			if (mBack != null) {
				mBack.failedCheck("未包含本次交易流水号，不能处理该请求");
			}
			return;
		}
		if (tempData.containsKey("P2PCode")) {
			if (TextUtils.isEmpty(tempData.get("P2PCode").trim())) {
				if (mBack != null) {
					mBack.failedCheck("第三方平台ID为空，不能处理该请求");
				}
				return;
			}
		} else {
			if (mBack != null) {
				mBack.failedCheck("未包含第三方平台ID，不能处理该请求");
			}
			return;
		}
		if (tempData.containsKey("thirdCustId")) {
			if (TextUtils.isEmpty(tempData.get("thirdCustId").trim())) {
				if (mBack != null) {
					mBack.failedCheck("会员代码为空，不能处理该请求");
				}
				return;
			}
		} else {
			if (mBack != null) {
				mBack.failedCheck("未包含会员代码，不能处理该请求");
			}
			return;
		}
		if (tempData.containsKey("custAccId")) {
			if (TextUtils.isEmpty(tempData.get("custAccId").trim())) {
				if (mBack != null) {
					mBack.failedCheck("会员子账号为空，不能处理该请求");
				}
				return;
			}
		} else {
			if (mBack != null) {
				mBack.failedCheck("未包含会员子账号，不能处理该请求");
			}
			return;
		}
		if (tempData.containsKey("mobile")) {
			if (TextUtils.isEmpty(tempData.get("mobile").trim())) {
				if (mBack != null) {
					mBack.failedCheck("会员手机号为空，不能处理该请求");
				}
				return;
			}
		} else {
			if (mBack != null) {
				mBack.failedCheck("未包含会员手机号，不能处理该请求");
			}
			return;
		}
		// "orig" is required only for the default verification type.
		if (type == PAFundVerify.TYPE_DEFAULT) {
			if (!tempData.containsKey("orig")) {
				if (mBack != null) {
					mBack.failedCheck("未包含orig，不能处理该请求");
				}
				return;
			} else if (TextUtils.isEmpty(tempData.get("orig").trim())) {
				if (mBack != null) {
					mBack.failedCheck("orig为空，不能处理该请求");
				}
				return;
			}
		}

		// mData bundles the validated map with the identity fields so the activity receives them
		// as one extra.
		mData.setMapData(tempData);
		mData.setSource(source);
		mData.setSign(sign);
		mData.setAppKey(appKey);

		// 请求
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.URL_AppServerAgent, new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				VolleyLog.v("Response: %s", response);
				String result = EscapeUtil.unescape(response);
				VolleyLog.v("Response: %s", result);

				result = result.replaceAll("&quot;", "\"");

				PAVolley.syncCookies(mContext);
				VolleyLog.v("Response: %s", result);

				if (mBack != null) {
					mBack.processCheck();
				}

				try {
					JSONObject jsObj = new JSONObject(result);
					if (jsObj.has("status") && !"1".equalsIgnoreCase(jsObj.get("status").toString())) {
						return;
					}
				} catch (JSONException e) {
					if (mBack != null) {
						mBack.failedCheck("启动异常");
					}
					return;
				}

				if (mBack != null) {
					mBack.finishCheck();
				}
				Intent intent = new Intent(mContext, PAFundVerify.class);
				intent.putExtra("data", mData);
				intent.putExtra("source", source);
				intent.putExtra("sign", sign);
				intent.putExtra("appkey", appKey);
				switch (type) {
					case PAFundVerify.TYPE_SET_PASSWORD:
						intent.putExtra(Common.TYPE, Common.TYPE_SETPWD);
						break;
					case PAFundVerify.TYPE_MODIFY_PASSWORD:
						intent.putExtra(Common.TYPE, Common.TYPE_MODIFYPWD);
						break;
					case PAFundVerify.TYPE_FORGET_PASSWORD:
						intent.putExtra(Common.TYPE, Common.TYPE_FORGETPWD);
						break;
					default:
						// TYPE_DEFAULT
						intent.putExtra(Common.TYPE, Common.TYPE_DEFAULT);
						break;
				}

				mContext.startActivityForResult(intent, Common.CODE_Verify);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mBack != null) {
					mBack.failedCheck(VolleyErrorHelper.getMessage(error, mContext));
				}
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mParams = super.getParams();

				mParams.put("banderId", source);
				mParams.put("masterId", appKey);
				mParams.put("appSign", sign);
				LogTool.printMap(mParams);
				return mParams;
			}
		};

		// Callback order is startCheck, then the activity launch, then finishCheck. finishCheck
		// fires as soon as startActivityForResult returns, not when verification completes.
		if (mBack != null) {
			mBack.startCheck();
		}
		// source, sign and appkey are sent both inside mData and as separate extras.
		Intent intent = new Intent(mContext, FundVerifyActivity.class);
		intent.putExtra("data", mData);
		intent.putExtra("source", source);
		intent.putExtra("sign", sign);
		intent.putExtra("appkey", appKey);
		// TYPE_SET_PASSWORD, TYPE_MODIFY_PASSWORD and TYPE_FORGET_PASSWORD map to their Common
		// codes; any other type falls to Common.TYPE_DEFAULT.
		switch (type) {
			case PAFundVerify.TYPE_SET_PASSWORD:
				intent.putExtra(Common.TYPE, Common.TYPE_SETPWD);
				break;
			case PAFundVerify.TYPE_MODIFY_PASSWORD:
				intent.putExtra(Common.TYPE, Common.TYPE_MODIFYPWD);
				break;
			case PAFundVerify.TYPE_FORGET_PASSWORD:
				intent.putExtra(Common.TYPE, Common.TYPE_FORGETPWD);
				break;
			default:
				// TYPE_DEFAULT
				intent.putExtra(Common.TYPE, Common.TYPE_DEFAULT);
				break;
		}

		// The outcome comes back to the host Activity's onActivityResult under request code
		// Common.CODE_Verify.
		mContext.startActivityForResult(intent, Common.CODE_Verify);

		if (mBack != null) {
			mBack.finishCheck();
		}
	}

}
