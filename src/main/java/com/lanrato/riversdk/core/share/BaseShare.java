/*
 * Serves as the base for share channels on top of the web request helper. validateFile checks that
 * a local file exists and can be opened before it is sent, and reports any failure through
 * FinishCallback with code 0. validateAwardInfo guards award requests, and buildAwardBundle turns
 * the caller's award data, SDK config values and the session token into request parameters.
 * release and handleActivityResult pass straight through to socialProvider when a subclass or
 * caller has set it.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.webshare.request.WebRequestUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.action.SocialAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BaseShare extends WebRequestUtil {
	public static final String SOCIAL_APP_HOST_KEY = "SOCIAL_APP_HOST";
	public static final String SECRET_KEY_NAME = "SECRETKEY";

	public SocialAction socialProvider;

	/**
	 * Returns true only when the file exists and a stream can be opened on it. On either failure
	 * it calls the callback with code 0 and returns false, so callers should stop on false. On
	 * success the callback is not called.
	 */
	protected boolean validateFile(final Activity activity, final String fileName, final FinishCallback callback) {
		File file = new File(fileName);
		boolean isAccess = file.exists();
		if(!isAccess) {
			LogHelper.e("WebRequestUtil", fileName+" does not existw!");
			callback.onFinished(0, ResourceUtils.getString(activity,"r1_sdk_file_not_exists"));
			return false;
		}
		
		FileInputStream fis = null;
		// Opening the stream is only a readability probe; nothing is read, and the stream is
		// closed in the finally block.
		try {
			fis = new FileInputStream(file);
			isAccess = true;
		} catch (FileNotFoundException e) {
			isAccess = false;
			e.printStackTrace();
			callback.onFinished(0, e.getMessage());
		} finally{
			// Any error while closing is ignored, so it cannot change the result.
			if(fis!=null) {
				try {
					fis.close();
				} catch (Exception e) {}
			}
		}
		
		return isAccess;
	}
	
	/**
	 * Does no checks of its own, so call validateAwardInfo first; a null shareAwardInfo would
	 * throw a NullPointerException here. The timestamp is in whole seconds, for example 12345678
	 * ms gives "12345".
	 */
	protected Bundle buildAwardBundle(final ShareAwardInfo shareAwardInfo) {
		Bundle params = new Bundle();
		final String appId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
		final String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
		final String loginAccount = UserInformation.getInstance().getSessionToken();
		final String timestamp = String.valueOf(System.currentTimeMillis()/1000);

		params.putString("appId", appId);
		params.putString("gameId", gameId);
		params.putString("timestamp", timestamp);
		params.putString("loginAccount", loginAccount);
		params.putString("achievementId", shareAwardInfo.getAwardId());
		params.putString("serverId", shareAwardInfo.getServerId());
		params.putString("roleId", shareAwardInfo.getRoleId());
		params.putString("roleName", shareAwardInfo.getRoleName());

		return params;
	}

	/**
	 * Throws IllegalArgumentException when the info is null or any of the award, server, role id
	 * or role name fields is null or zero-length.
	 */
	protected void validateAwardInfo(final ShareAwardInfo shareAwardInfo) {
		if(shareAwardInfo == null ||
				TextUtils.isEmpty(shareAwardInfo.getAwardId()) ||
				TextUtils.isEmpty(shareAwardInfo.getServerId()) ||
				TextUtils.isEmpty(shareAwardInfo.getRoleId()) ||
				TextUtils.isEmpty(shareAwardInfo.getRoleName())) {
			throw new IllegalArgumentException("please dont transmit empty share params");
		}
	}

	/**
	 * Used for failures in this class, always with code 0 plus a message.
	 */
	public interface FinishCallback {
		void onFinished(int code, String msg);
	}

	/**
	 * Does nothing when socialProvider is null; this class never assigns it.
	 */
	public void release(Context context) {
		if(socialProvider != null) {
			socialProvider.release(context);
		}
	}

	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if(socialProvider != null) {
			socialProvider.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

}
