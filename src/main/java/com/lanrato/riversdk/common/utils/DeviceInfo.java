/*
 * Gathers device and environment facts for the SDK: locale, time zone, model, OS, WebView and GL
 * versions, CPU count, memory, battery, SIM and carrier, Android ID, emulator and ADB state. Most
 * methods query Build, system services, Settings or /proc and /sys files directly and return a
 * fallback value on failure. The CPU count is the only cached value. formatTimeZoneOffset and
 * appendPadded build the offset string used by getTimeZoneOffset.
 */
package com.lanrato.riversdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 设备信息采集工具类
 */
public class DeviceInfo {
	
	/**
	 * Cached result of getCpuCount; -1 means it has not been computed yet.
	 */
	private static int cpuCoreCount = -1;
	
	public static final String getCountry2() {
		return getLocale().getCountry();
	}
	
	public static final String getLanguage2() {
		return getLocale().getLanguage();
	}
	
	public static final Locale getLocale() {
		Locale locale = null;
		// From API 24 the first entry of the default LocaleList is the user's top preferred
		// locale.
		if (Build.VERSION.SDK_INT >= 24) {
			LocaleList localeList = LocaleList.getDefault();
			locale = localeList.get(0);
		} else {
			locale = Locale.getDefault();
		}
		return locale;
	}
	
	public static String getTimeZoneOffset() {
		// getRawOffset excludes daylight saving, so the string shows the standard offset. For
		// example, 28800000 ms is 480 minutes, which becomes "GMT+08:00".
		return formatTimeZoneOffset(true, true,
				TimeZone.getDefault().getRawOffset());
	}
	
	public static String getDeviceModel() {
		Build _build = new Build();
		return _build.MODEL;
	}

	public static int getGlEsVersion(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo info = am.getDeviceConfigurationInfo();
			// Packs the major version in the high 16 bits and the minor in the low 16, so 0x30002
			// means 3.2. Returns -1 if the lookup throws.
			return info.reqGlEsVersion;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 获取运营商名称
	 */
	public static String getCarrierName(Context context) {
		String name = "未知";
		// The prefix is read from getEmptyValue, which returns an empty string, so this method
		// returns 未知 at once.
		String IMSI = getEmptyValue(context);
		if (StringUtils.isEmpty(IMSI)) {
			return name;
		}
		// Prefixes are tested in order, and a non-empty string matching none of them keeps the
		// default 未知.
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
			name = "中国移动";
		} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
			name = "中国联通";
		} else if (IMSI.startsWith("46003") || IMSI.startsWith("46011") || IMSI.startsWith("46005")) {
			name = "中国电信";
		} 
		return name;
	}
	
	public static final String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
		
	public static final String getSystemCountry() {
		return getSystemLocale().getCountry();
	}
	
	public static final String getSystemLanguage() {
		return getSystemLocale().getLanguage();
	}
	
	public static final Locale getSystemLocale() {
		Locale locale = null;
		if (Build.VERSION.SDK_INT >= 24) {
			// Reads the system Resources configuration, not Locale.getDefault, so it reflects the
			// device setting even if the app changed its own default locale.
			locale = Resources.getSystem().getConfiguration().getLocales()
					.get(0);
		} else {
			locale = Resources.getSystem().getConfiguration().locale;
		}
		return locale;
	}

	public static String getTimeZoneName() {
		return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	}

	public static String getWebViewVersion() {
		// WebView.getCurrentWebViewPackage exists only from API 26; earlier releases report
		// "unknown".
		if (Build.VERSION.SDK_INT >= 26) {
			return WebView.getCurrentWebViewPackage().versionName;
		} else {
			return "unknown";
		}
	}

	/**
	 * 获取Cpu的核数
	 * Returns the number of available CPUs on the device.
	 *
	 * <p>Tries to parse the number from the system files; if it fails, fallback to
	 * {@link Runtime#availableProcessors()}.
	 *
	 * <p>The number is cached.
	 */
	public static int getCpuCount() {
		// A positive cached value is returned at once; the directory scan runs only while the
		// count is not yet positive.
		if (cpuCoreCount > 0) {
			return cpuCoreCount;
		}
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] cpusList = dir.listFiles(new FilenameFilter() {
				@Override public boolean accept(File pathname, String filename) {
					// Matches per-core entries such as cpu0 or cpu7, while names like cpufreq or
					// cpuidle are excluded.
					return Pattern.matches("cpu[0-9]+", filename);
				}
			});
			if (cpusList != null) {
				cpuCoreCount = cpusList.length;
			}
		} catch (Exception e) {}

		if (cpuCoreCount <= 0) {
			// Fallback when the scan fails or finds nothing; the result is at least 1.
			cpuCoreCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
		}
		return cpuCoreCount;
	}

	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return androidId;
	}

	public static double getBatteryCapacity(Context context) {
		double batteryCapacity = 0;

		try {

			// PowerProfile is an internal platform class, so it is reached by reflection; any
			// failure leaves the capacity at 0.
			Object mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
					.getConstructor(Context.class).newInstance(context);
			batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getBatteryCapacity").invoke(mPowerProfile);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return batteryCapacity;
	}

	/**
	 * 获取电池电量状态
	 */
	public static String getBatteryLevel(Context context) {
		String batteryLevel = null;
		try {
			IntentFilter batteryLevelFileter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver returns the current sticky battery intent without
			// subscribing. The result is null if no such intent exists, and "-1" if the level
			// extra is missing or the call throws.
			Intent batteryLevelIntent = context.getApplicationContext().registerReceiver(null, batteryLevelFileter);
			if (batteryLevelIntent != null) {
				batteryLevel = String.valueOf(batteryLevelIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			batteryLevel = String.valueOf(-1);
		}
		return batteryLevel;
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; absent, locked or unknown states return false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 获取系统以及Rom内存大小
	 */
	public static String getTotalMemory(Context context) {
		long memory = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo"); 
			BufferedReader br = new BufferedReader(fr, 8192); 
			// The first line of /proc/meminfo holds the total in kB, for example "MemTotal:
			// 3809000 kB". The second whitespace-separated token is the number, and multiplying by
			// 1024 gives bytes. An IOException leaves memory at 0.
			String[] arrayOfString = br.readLine().split("\\s+"); 
			memory = Integer.parseInt(arrayOfString[1]); 
			memory = memory * 1024; 
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return FileUtils.formatFileSize(memory);
	}

	/**
	 * 判断设备是否为模拟器
	 */
	public static boolean isEmulator(Context context) {
		boolean detected = false;
		//根据Build信息判断
		String FINGERPRINT = Build.FINGERPRINT;
		// First check: Build fields are matched against known emulator markers, and any single
		// match returns true.
		if (FINGERPRINT.startsWith("generic")
				|| FINGERPRINT.toLowerCase().contains("vbox")
				|| FINGERPRINT.toLowerCase().contains("test-keys")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT)) {
			detected = true;
		}
		if (detected) return true;
		//根据操作商名字判断
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = "";
		if (tm != null) {
			operatorName = tm.getNetworkOperatorName();
		}
		// Second check: an operator name equal to "android", ignoring case, counts as an emulator.
		if (operatorName != null &&
				operatorName.length() > 0 && operatorName.toLowerCase().equals("android")) {
			detected = true;
		}
		if (detected) return true;

		//根据拨打电话判断
		Intent callIntent = new Intent();
		Uri number = Uri.parse("tel:123456");
		callIntent.setData(number);
		callIntent.setAction(Intent.ACTION_DIAL);
		// Last check: if no activity can handle a dial intent, the result is true, so a real
		// device without a dialer also reports as an emulator.
		boolean receivers = callIntent.resolveActivity(context.getPackageManager()) == null;
		detected = receivers;

		return detected;
	}

	/**
	 * 判断是否开启了ADB调试
	 */
	public static boolean isAdbEnabled(Context context) {
		// The setting defaults to 0 when absent, so ADB counts as enabled only when the setting
		// exists and is positive.
		int enabled = Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.ADB_ENABLED, 0);
		return enabled > 0;
	}

	public static String formatTimeZoneOffset(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
		// Seconds are dropped. For example, -19800000 ms gives -330 minutes, sign '-', hours 5 and
		// minutes 30, which formats as "GMT-05:30".
		int offsetMinutes = offsetMillis / 60000;
		char sign = '+';
		if (offsetMinutes < 0) {
			sign = '-';
			offsetMinutes = -offsetMinutes;
		}
		StringBuilder builder = new StringBuilder(9);
		if (includeGmt) {
			builder.append("GMT");
		}
		builder.append(sign);
		appendPadded(builder, 2, offsetMinutes / 60);
		if (includeMinuteSeparator) {
			builder.append(':');
		}
		appendPadded(builder, 2, offsetMinutes % 60);
		return builder.toString();
	}

	/**
	 * Left-pads with zeros up to the given length but never truncates, so 123 with length 2 stays
	 * "123".
	 */
	private static void appendPadded(StringBuilder builder, int length, int number) {
		String text = Integer.toString(number);
		for (int i = 0; i < length - text.length(); i++) {
			builder.append('0');
		}
		builder.append(text);
	}

	public static String getManufacturer() {
		try {
			String manufacturer = android.os.Build.MANUFACTURER;
			// Returns the manufacturer in lower case; an empty value or any Throwable gives
			// "unknown".
			if (!TextUtils.isEmpty(manufacturer)) {
				return manufacturer.toLowerCase();
			}
		} catch (Throwable t) {
			return "unknown";
		}
		return "unknown";
	}

	/**
	 * 返回空字符串
	 */
	public static final String getPlaceholderValue(Context context) {
		// Returns an empty string whatever the context.
		return "";
	}

	public static String getPlaceholderText(Context context) {
	    return "";
	}

	public static String getPlatform() {
		return "android";
	}

	/**
	 * Always empty; getCarrierName reads its prefix source from here.
	 */
	public static String getEmptyValue(Context context) {
	    return "";
	}
}
