/*
 * Persists one encrypted login cache file per login type, in the directory FileUtils gives for
 * "river_sdk", with a name built from FILE_PREFIX and the type's toString. Saving serialises the
 * cache's result JSON with its type and unique id added, encrypts it with AesHelper and writes it
 * on the TaskExecutor. getLoginCacheSync reverses this synchronously, decrypting the file and
 * rebuilding a LoginCache from the same JSON. The save, load and both delete methods all derive
 * the path through getFilePath, so they stay on the same file.
 */
package com.lanrato.riversdk.core.login.cache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.helper.AesHelper;
import com.lanrato.riversdk.core.login.model.UserType;

import java.io.File;

import org.json.JSONObject;

import sdk.build.meta.annotation.marker.ActivityAnnotation;

@ActivityAnnotation
public class LoginFileCacheUtils {
	public static final String TAG = "LoginFileCacheUtils";

	// 缓存文件目录及文件名前缀
	private static final String DIR_NAME = "river_sdk";
	private static final String FILE_PREFIX = "river_login_cache";

	/**
	 * 异步保存Login缓存信息
	 *
	 * @param context
	 * @param loginCache
	 */
	public static void saveCacheInFileAsync(Context context, LoginCache loginCache) {
		LogHelper.d("FileCacheUtils", "saveCacheInFileAsync context=" + context + " loginCache=" + loginCache);
		if (context == null || loginCache == null) {
			return;
		}

		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Stays empty if building or encrypting fails, and the isNotEmpty check below then
				// skips writing the file.
				String encryptData = "";
				// 处理缓存结果，并进行加密
				try {
					JSONObject data = loginCache.getLoginResult();
					// These keys are put into the same JSONObject the cache holds, so the
					// in-memory result gains USER_TYPE and LOGIN_UNIQUEID too; getLoginCacheSync
					// reads them back to rebuild the type and the id.
					data.put("USER_TYPE", loginCache.getLoginType().name());
					data.put("LOGIN_UNIQUEID", loginCache.getLoginUniqueId());
					LogHelper.i(TAG, "saveDataInFile data=" + StringUtils.toLogString(data));

					encryptData = AesHelper.getInstance().encrypt(data.toString());
					LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
				} catch (Exception e) {
					e.printStackTrace();
					LogHelper.e(TAG, "saveDataInFile error:" + e);
				}

				// 保存文件
				if (StringUtils.isNotEmpty(encryptData)) {
					String filePath = getFilePath(context, loginCache.getLoginType());
					FileUtils.writeStringToFile(filePath, encryptData);
				}
			}
		});
	}

	private static String getFilePath(Context context, UserType userType) {
		LogHelper.d("FileCacheUtils", "getFilePath context=" + context + " userType=" + userType);
		// For a type whose toString is X, the path is the absolute cache directory for DIR_NAME
		// followed by "/river_login_cache_X".
		return FileUtils.getCacheDirectory(context, DIR_NAME).getAbsolutePath()
				+ "/" + FILE_PREFIX + "_" + userType.toString();
	}

	/**
	 * 获取本地文件中缓存的 Login 结果信息，包含登录token、timestamp等信息
	 *
	 * 注意：返回值可能为空，需要做空判断
	 */
	public static LoginCache getLoginCacheSync(Context context, UserType userType) {
		LogHelper.d("FileCacheUtils", "getLoginCacheSync context=" + context + " userType=" + userType);
		String filePath = getFilePath(context, userType);
		File dataFile = new File(filePath);

		// 文件不存在
		if (dataFile.exists() == false) {
			return null;
		}

		// 判断是否缓存中什么都没有
		String data = FileUtils.readFileContent(dataFile);
		LogHelper.i(TAG, "getLoginCache data=" + data);
		// An empty file counts as no cache, the same as a missing one.
		if (StringUtils.isEmpty(data)) {
			return null;
		}

		// 解密后的值
		try {
			String dataStr = AesHelper.getInstance().decrypt(data);
			LogHelper.i(TAG, "getLoginCache decryptData loaded");
			JSONObject dataJson = new JSONObject(dataStr);

			// Enum valueOf throws for an empty or unknown USER_TYPE, and the catch below turns
			// that into a null result; the whole decrypted JSON, including the two added keys,
			// becomes the login result.
			UserType loginType = UserType.valueOf(dataJson.optString("USER_TYPE"));
			String loginUniqueId = dataJson.optString("LOGIN_UNIQUEID");

			LoginCache loginResult = new LoginCache.Builder()
					.setLoginType(loginType)
					.setLoginUniqueId(loginUniqueId)
					.setLoginResult(dataJson)
					.build();

			return loginResult;
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getLoginCache error:" + e);
		}


		return null;
	}

	public static void deleteCacheAsync(final Context context, final UserType loginType) {
		LogHelper.d("FileCacheUtils", "deleteCacheAsync context=" + context + " loginType=" + loginType);
		// Deletes without checking the stored type, unlike deleteCacheByLoginType, and gives the
		// caller no result.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String filePath = getFilePath(context, loginType);
				LogHelper.i(TAG, "deleteCache filePath = " + filePath);
				FileUtils.deleteFileAt(filePath);
			}
		});
	}

	public static void deleteCacheByLoginType(final Context context, final UserType loginType) {
		LogHelper.d("FileCacheUtils", "deleteCacheByLoginType context=" + context + " loginType=" + loginType);
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// 仅当缓存的登录类型一致时删除
				LoginCache cache = LoginFileCacheUtils.getLoginCacheSync(context, loginType);
				LogHelper.i(TAG, "deleteCacheByLoginType cache = " + StringUtils.toLogString(cache));
				// Returns without deleting when the file is missing, cannot be decrypted or
				// parsed, or records a different USER_TYPE than the one requested.
				if (cache == null || cache.getLoginType() == null || cache.getLoginType().equals(loginType) == false) {
					return;
				}

				String filePath = getFilePath(context, loginType);
				LogHelper.i(TAG, "deleteCacheByLoginType filePath = " + filePath);
				FileUtils.deleteFileAt(filePath);
			}
		});
	}
}
