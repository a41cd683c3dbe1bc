/*
 * Static helpers for an Android SDK that resolve and create cache directories, read the
 * advertising ID through reflection, check activity and dialog lifecycle state before UI work,
 * copy text to the clipboard, debounce clicks and convert between JSON strings, maps and bundles.
 * Directory lookup tries external storage first and falls back to internal storage. Activity
 * validity checks are shared by the context check and by dialog dismissal. The only mutable state
 * is the last click time used for debouncing.
 */
package com.lanrato.riversdk.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 鉴于SDK的复杂性和通用性，SDK提供一些通用的工具方法
 */
public class CommonUtils {

	public static final String LOG_TAG = "CommonUtils";

	/**
	 * Time of the previous isDoubleClick call, in epoch milliseconds. It starts at 0, so the first
	 * call always returns false.
	 */
	private static long lastClickTime;
	/**
	 * 点击间隔
	 */
	private static final int CLICK_INTERVAL_MS = 1000;
	
	/**
	 * 获取时间字符串
	 */
	public static final String getTimeString(){
		return String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * 获取时间毫秒
	 */
	public static final String getTimeMillisString(){
		return String.valueOf(System.currentTimeMillis());
	}

    /**
     * Returns an empty string when the Play Services identifier class cannot be loaded or the
     * reflective call fails.
     */
    private static String loadAdvertisingId(Context context, String adapterClassName) {
        try {
            // Loading this class first checks that the identifier library is present; if it is
            // missing, the ClassNotFoundException skips straight to the empty result.
            Class.forName(adapterClassName);
            Class advertisingApi = Class.forName("com.lanrato.riversdk.common.utils.GoogleAdvertisingApi");
            Method method = advertisingApi.getDeclaredMethod("getPlayAdId", Context.class);
            return (String) method.invoke(advertisingApi, context.getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.e(LOG_TAG, "getAdvertisingId services not available " + ex.getMessage());
            return "";
        }
    }

    public static String getAdvertisingId(Context context) {
        String adapterClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        return loadAdvertisingId(context, adapterClassName);
    }

	/**
	 * 获取Android缓存目录
	 */
	public static File getCacheDirectory(Context context, String cacheDirName) {
		// getExternalDirectory returns null only when external storage is not mounted, so internal
		// storage is used only in that case.
		File cacheDir = getExternalDirectory(context, cacheDirName);
		if (cacheDir == null) {
			cacheDir = getInternalDirectory(context, cacheDirName);
		}
		if (cacheDir == null) {
			LogHelper.e(LOG_TAG, "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
		} else {
			// Directory creation failure is logged but not reported, so callers may get a File
			// that does not exist.
			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					LogHelper.e(LOG_TAG, "getCacheDirectory fail ,the reason is make directory fail !");
				}
			}
		}
		return cacheDir;
	}

	/**
	 * 获取Android外部缓存目录
	 */
	public static File getExternalDirectory(Context context, String cacheDirName) {
		File dataDir = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// An empty name selects the app's external cache dir; otherwise a named subfolder of
			// the external files dir is used.
			if (StringUtils.isEmpty(cacheDirName)) {
				dataDir = context.getExternalCacheDir();
			} else {
				dataDir = context.getExternalFilesDir(cacheDirName);
			}
			if (dataDir == null) {
				// Fallback when the platform returns null; this builds the conventional
				// app-specific path, such as <external>/Android/data/<package>/cache/<name>.
				dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName()
						+ "/cache/" + cacheDirName);
			}
			if (!dataDir.exists()) {
				if (!dataDir.mkdirs()) {
					LogHelper.e(LOG_TAG, "getExternalDirectory fail ,the reason is make directory fail !");
				}
			}
		} else {
			LogHelper.e(LOG_TAG, "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
		}
		return dataDir;
	}

	/**
	 * 获取Android内部缓存目录
	 */
	public static File getInternalDirectory(Context context, String cacheDirName) {
		File dataDir = null;
		// An empty name maps to the cache dir; otherwise a subfolder of the internal files dir is
		// used.
		if (StringUtils.isEmpty(cacheDirName)) {
			dataDir = context.getCacheDir();
		} else {
			dataDir = new File(context.getFilesDir(), cacheDirName);
		}
		if (!dataDir.exists()) {
			if (!dataDir.mkdirs()) {
				LogHelper.e(LOG_TAG, "getInternalDirectory fail ,the reason is make directory fail !");
			}
		}
		return dataDir;
	}

	/**
	 * 判断指定时间到现在经过了多少天
	 */
	public static int getDaysSince(long milliTime) {
		// Integer division truncates partial days: a time 36 hours ago gives 1. A future time
		// gives zero or a negative count.
		long between_days = (System.currentTimeMillis() - milliTime) / (1000 * 3600 * 24);
		return Long.valueOf(between_days).intValue();
	}
	
	private static void dismissDialog(Dialog dialog) {
		try {
			// Any exception thrown while dismissing is ignored.
			dialog.dismiss();
		} catch (Exception e) {

		}
	}


	/**
	 * 
	 * 检查是否有某个权限
	 * 
	 * @return true ：已经有这个权限，false：没有这个权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		int res = context.checkCallingOrSelfPermission(permission);
		if (res != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}

	public static boolean isValidActivity(Activity activity) {
		if (activity == null) {
			LogHelper.e(LOG_TAG, "isValidActivity Activity is null!");
			return false;
		}
		// isDestroyed exists only from API 17, so older devices are checked with isFinishing
		// alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isFinishing() || activity.isDestroyed()) {
				LogHelper.e(LOG_TAG, "isValidActivity Activity is invalid. " + activity
						+ " isFinishing-->" + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
				return false;
			}else {
				return true;
			}
		} else {
			if (activity.isFinishing()) {
				LogHelper.e(LOG_TAG, "isValidActivity Activity is invalid. " + activity
						+ " isFinishing-->" + activity.isFinishing());
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context,String activationCode){
		if(StringUtils.isNotEmpty(activationCode)){
			// From API 11 the clip is set through ClipData. Older devices use the deprecated
			// text-only clipboard. Both paths use the application context, and empty text copies
			// nothing.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ClipboardManager clip = (ClipboardManager)context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = ClipData.newPlainText("text label",activationCode);
				clip.setPrimaryClip(data);
			}else{
				android.text.ClipboardManager stringClipboard = (android.text.ClipboardManager)context.getApplicationContext().getSystemService(Activity.CLIPBOARD_SERVICE);
				stringClipboard.setText(activationCode);
			}
		}
	}

	/**
	 * 判断上下文是否是有效的Activity
     */
	public static boolean isValidActivityContext(Context context){
		if(context == null){
			return false;
		}
		//如果是MutableContextWrapper拿出baseContext
		if(context instanceof android.content.MutableContextWrapper){
			context = ((android.content.MutableContextWrapper)context).getBaseContext();
		}
		if(context instanceof Activity && isValidActivity((Activity)context)){
			return true;
		}
		return false;
	}

	public static boolean isDoubleClick(){
		long now = System.currentTimeMillis();
		// Each call measures from the previous call, not from the last accepted click. Calls at 0,
		// 600 and 1300 ms return false, true, true, because 600 and 700 are both under 1000.
		boolean isDoubleClick = now - lastClickTime < CLICK_INTERVAL_MS;
		lastClickTime = now;
		return isDoubleClick;
	}

	public static void dismissDialogSafely(Dialog dialog){
		// A null dialog or one that is not showing is left alone.
		if(dialog == null || !dialog.isShowing()){
			return;
		}
		// The dialog's context is unwrapped to reach the Activity that owns it. A dialog whose
		// owner is finishing or destroyed is not dismissed.
		ContextWrapper contextWrapper = (ContextWrapper) dialog.getContext();
		Context context = contextWrapper.getBaseContext();
		if(context instanceof Activity){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!((Activity) context).isFinishing()  && !((Activity) context).isDestroyed()) {
					dismissDialog(dialog);
				}
			} else {
				if (!((Activity) context).isFinishing()) {
					dismissDialog(dialog);
				}
			}
		}else {
			// Base contexts that are not Activities have no lifecycle to check, so the dialog is
			// dismissed directly.
			dismissDialog(dialog);
		}
	}

	/**
	 * 将json字符串解析为Map
	 */
	public static Map<String, String> jsonToMap(String jsonStr) {
		Map<String, String> map = new HashMap<String, String>();
		if(StringUtils.isEmpty(jsonStr)){
			LogHelper.w(LOG_TAG,"the jsonString is null!");
			return map;
		}
		//只解析最外层
		try {
			JSONObject object = new JSONObject(jsonStr);
			Iterator<?> it = object.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				// optString turns nested objects or arrays into their JSON text, so only the top
				// level becomes map entries.
				map.put(key, object.optString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure yields an empty map rather than a partial one.
			map.clear();
		}
		return map;
	}

	/**
	 * 将Map转换为json字符串
	 */
	public static String mapToJson(Map<String,String> map) {
		// A null or empty map gives "" instead of "{}".
		if (map == null || map.size() == 0) {
			return "";
		}
		JSONObject	object = new JSONObject();
		try {
			Set<?> itKey = map.keySet();
			Iterator<?> it = itKey.iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = map.get(key);
				// Null values are written as the literal string "null", not as JSON null.
				value = value == null?"null":value;
				object.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 将Bundle转换为json字符串
	 */
	public static String bundleToJson(Bundle bundle) {
		if (bundle == null || bundle.size() == 0) {
			return "";
		}
		JSONObject	object = new JSONObject();
		try {
			Set<?> itKey = bundle.keySet();
			Iterator<?> it = itKey.iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				Object value = bundle.get(key);
				// Every value is stored as its toString text, so numbers and booleans become JSON
				// strings, for example 5 becomes "5".
				String valueStr = value ==null?"null":value.toString();
				object.put(key, valueStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public static String getDefaultString(Context context) {
		// Returns an empty string whatever the context.
		return "";
	}
}
