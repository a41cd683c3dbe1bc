/*
 * Shared base for the web-share server requests. It builds signed request fields, checks the
 * server's JSON result code and fetches server time. buildRequestEntity adds a timestamp, session
 * token, game code and game id to the bundle's fields, then signs them with generateSign.
 * checkResult treats result == 1 as success and otherwise reports through the callback's
 * onFailure.
 */
package com.lanrato.riversdk.core.webshare.request;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 与服务器交互的工具类，主要是对每个请求的通用数据进行处理与判断， <br>
 * 并通过DoRequestUtil发起请求与回调 <br>
 */
public class WebRequestUtil {

	public static final String TAG = "WebRequestUtil";
	
	/**
	 * Posts the common signed fields with a progress indicator. On success it reports the data
	 * object's timestamp with code 1, and on a transport error it reports code 10001 through
	 * onError.
	 */
	public void requestServerTimestamp(final Activity activity, String url, final String secretKey,
									   final Bundle bundle, final ResultCallback3<Long> callback) {
		RequestEntity requestEntity = buildRequestEntity(secretKey, bundle);

		DoRequestUtil.getInstance().doPostRequestWithProgress(activity, url, requestEntity, true,
				new ResultCallback2<JSONObject>() {

					@Override
					public void callbackSuccess(JSONObject result) {
						LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + StringUtils.toJsonString(result));
						// A non-1 result has already been reported through onFailure by
						// checkResult. A success reply with no data object calls none of the
						// callback's methods.
						boolean isSuccess = checkResult(result, callback);

						JSONObject dataObject = result.optJSONObject("data");
						if (isSuccess && dataObject != null) {
							// optLong gives 0 when "timestamp" is missing, so a reply without that
							// field still reports success with a value of 0.
							long serverTimeMillis = dataObject.optLong("timestamp");

							callback.onSuccess(1, serverTimeMillis);
						}
					}

					@Override
					public void callbackError(String message) {
						LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + message);
						callback.onError(10001, message);
					}
				});
	}

	/**
	 * 签名生成
	 *
	 * @param params    参与签名的字段
	 * @param secretKey 签名的Key
	 * @return 返回签名后值
	 */
	protected String generateSign(HashMap<String, String> params, String secretKey) {
		// TreeMap sorts the keys in natural String order, so the signed string does not depend on
		// HashMap order.
		Set<Map.Entry<String, String>> entries = new TreeMap(params).entrySet();
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<String, String> entry : entries) {
			sb.append(entry.getKey());
			sb.append("=");
			// Pairs are joined with no separator between them. For example, {b=2, a=1} with key k
			// becomes "a=1b=2k" before MD5.
			sb.append(entry.getValue().toString());
		}
		sb.append(secretKey);

		return Md5Util.md5(sb.toString());
	}

	/**
	 * A null result returns false without calling the callback. A missing "result" field reads as
	 * 0 and counts as failure.
	 */
	protected boolean checkResult(JSONObject result, ResultCallback3 callback) {
		boolean isSuccess = false;
		if (result == null) {
			return isSuccess;
		}

		int resultCode = result.optInt("result");
		isSuccess = (1 == resultCode);

		if (!isSuccess) {
			String message = result.optString("msg");
			LogHelper.w(TAG, "paraseJsonData message=" + message);
			if (callback != null) {
				// Failures always reach the callback as code 0, whatever code the server sent,
				// with the server's msg text.
				callback.onFailure(0, message);
			}
		}

		return isSuccess;
	}

	/**
	 * 请求参数通用处理的地方，在此处给请求加上通用参数与签名
	 */
	protected RequestEntity buildRequestEntity(String secretKey, Bundle params) {
		RequestEntity requestEntity = RequestEntity.obtain(params);
		// The server-time offset stored in the bundle is added to local seconds. If no offset is
		// stored yet, getLong gives 0 and local time is sent as it is.
		long serverTimeMillis = System.currentTimeMillis() / 1000 + params.getLong("difference");
		requestEntity.put("timestamp", String.valueOf(serverTimeMillis)); // 时间戳
		requestEntity.put("loginAccount", UserInformation.getInstance().getSessionToken()); // token
		requestEntity.put("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")); // gamecode
		requestEntity.put("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
		// The signature is taken only after all common fields are in place, so any field added
		// after this call is outside the signature.
		String sign = generateSign(requestEntity, secretKey);
		requestEntity.put("sign", sign);
		return requestEntity;
	}
}
