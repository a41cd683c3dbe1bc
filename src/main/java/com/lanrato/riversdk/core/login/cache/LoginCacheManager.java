/*
 * Sits between callers and LoginFileCacheUtils: it loads the stored cache for a login type on the
 * shared TaskExecutor while blocking the caller for up to three seconds, then rejects results that
 * are expired or that belong to another login id. Saving and deleting are handed to the file
 * utilities, which do the work on the executor. Use of a cache is reported to RiverDataMonitor
 * with its timestamp and a reason.
 */
package com.lanrato.riversdk.core.login.cache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Login缓存管理类
 *
 */
public class LoginCacheManager {
	private static final String TAG = "LoginCacheManager";

	/**
	 * 读取有效的LoginCache
	 *
	 * @param context
	 * @param loginType 登录类型
	 * @param gameLoginId 登录唯一ID，非空时需与缓存中的一致
	 * @return
	 */
	public static LoginCache getValidLoginCache(final Context context, final UserType loginType, String gameLoginId) {
		if (loginType == null || context == null) {
			return null;
		}
		final Context appContext = context.getApplicationContext();

		// 同步获取当前登录缓存内容，并进行过期、类型等判断
		Future<LoginCache> loginCacheFuture = TaskExecutor.getInstance().submit(new Callable<LoginCache>() {
			@Override
			public LoginCache call() throws Exception {
				// 读取本地文件形式存储Login缓存
				return LoginFileCacheUtils.getLoginCacheSync(appContext, loginType);
			}
		}, null);

		{
			LoginCache applyLoginCache = null;
			try {
				// Blocks for at most 3000 ms; a timeout, a cancellation or an exception from the
				// file read leaves applyLoginCache null, so the method returns null rather than
				// propagating the error.
				applyLoginCache = loginCacheFuture.get(3000L, TimeUnit.MILLISECONDS);
			} catch (TimeoutException | CancellationException e) {
				LogHelper.exception(TAG, e);
			} catch (Exception e) {
				LogHelper.exception(TAG, e);
			}

			if(applyLoginCache == null) {
			 	return null;
			}

			// 判断是否在有效期内，是否过期
			if (applyLoginCache.isExpired()) {
				LogHelper.d(TAG, "the cache is expire!!timestamp=" + applyLoginCache.getTimestamp());
				LogHelper.d(TAG, "curr timestamp=" + System.currentTimeMillis() / 1000L);

				// 异步清理下本地文件，删除历史的登录缓存文件
				LoginFileCacheUtils.deleteCacheAsync(context.getApplicationContext(), loginType);

				return null;
			}

			// 判断gameLoginId是否一致
			if (StringUtils.isNotEmpty(gameLoginId) && !gameLoginId.equals(applyLoginCache.getLoginUniqueId())) {
				LogHelper.d(TAG, "the cache login id not match!!uniqueId=" + applyLoginCache.getLoginUniqueId());
				LogHelper.d(TAG, "curr uniqueId=" + gameLoginId);
				return null;
			}

			return applyLoginCache;
		}
	}

	/**
	 * 保存Login缓存
	 *
	 * @param context
	 * @param loginCache 登录缓存信息
	 */
	public static void saveLoginCache(final Context context, LoginCache loginCache) {
		if (loginCache == null || context == null) {
			return;
		}

		LoginFileCacheUtils.saveCacheInFileAsync(context.getApplicationContext(), loginCache);
	}

	/**
	 * 清理Login缓存信息
	 *
	 * @param context
	 * @param loginType
	 */
	public static void deleteLoginCache(final Context context, UserType loginType) {
		if (context == null) {
			return;
		}

		// Deletion only happens if the stored file for this type decodes to a cache of the same
		// type, as checked in deleteCacheByLoginType.
		LoginFileCacheUtils.deleteCacheByLoginType(context.getApplicationContext(), loginType);
	}

	/**
	 * 使用当前缓存的登录信息
	 *
	 * @param loginType
	 * @param reason 使用原因
	 * @param cache 登录缓存信息
	 */
	public static void trackLoginCacheUse(UserType loginType, String reason, LoginCache cache) {
		if (loginType == null || cache == null) {
			return;
		}

		Map<String, Object> dataMap = new HashMap<>();
		// cacheTime is the stored TIMESTAMP string, or empty when the cache has no "data" object.
		dataMap.put("cacheTime", cache.getTimestamp());
		dataMap.put("reason", reason);
		RiverDataMonitor.getInstance().trackUseLoginCache(CallLoginType.get(loginType), dataMap);
	}
}
