/*
 * Static bridge that Unity game scripts call into for Android services: shared preferences,
 * clipboard, assets, device and network info, memory, brightness, sharing, install, restart and a
 * device hash. Most methods read the live activity from UnityPlayer.currentActivity, so they
 * assume an activity is running. The SDK* and HwSDK* methods do not do the work themselves: each
 * builds a Message with a distinct integer code in what (and an optional string payload in obj)
 * and posts it to the static sdkHandler. Whatever assigns sdkHandler must do so before any of
 * those methods runs, and it decides what each code does.
 */
package com.jalderio.mgame.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalderio.mgame.getui.BatteryReceiver;
import com.jalderio.mgame.getui.GsmSignalStrListener;
import com.jalderio.mgame.util.ChangeBrightness;
import com.jalderio.mgame.util.Il2cppSoUtil;
import com.jalderio.mgame.util.Logger;
import com.jalderio.mgame.util.NotificationHelper;
import com.jalderio.mgame.util.ToastUtil;
import com.jalderio.mgame.util.WifiSignalStrUtil;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Lint API-level checks are suppressed for the whole class, so calls to newer platform APIs are
 * not flagged at build time.
 */
@SuppressLint("NewApi")
public class UnityPlugin {

	/**
	 * facebook
	 */
	public static final int SDK_Facebook_SocailCenter = 21001;
	/**
	 * These message codes share the 21001–21006 range with SDK_Facebook_SocailCenter; a handler
	 * tells the requests apart by the what value alone.
	 */
	public static final int SDK_Facebook_Share  = 21002;
	public static final int SDK_Facebook_Bind   = 21003;
	public static final int SDK_Facebook_Login  = 21004;
	public static final int SDK_Facebook_Likeus  = 21005;
	public static final int SDK_Facebook_UnBind = 21006;
	/**
	 * Receives every request message from this class; left null, any SDK* or HwSDK* call throws a
	 * NullPointerException at sendMessage.
	 */
	public static Handler sdkHandler;
	/**
	 * Cached total RAM in bytes; 0 means not read yet, so a failed read is retried on the next
	 * GetCurUseMemorySize call.
	 */
	static long totalMemory ;

	/**
	 * Code sent by InitGeTuiSDK; the push codes start at 30000, the login and account codes at
	 * 20000.
	 */
	public static final int Init_Push = 30000;
	/**
	 * Set by CopyTextToClipboard or lazily by GetTextFromClipboard, then reused by later reads.
	 */
	public static  ClipboardManager clipboard;

	/**
	 * Values live in the private "mgame" preferences file; commit writes synchronously, and any
	 * failure is silently dropped.
	 */
	public static void SaveShareValue(String key,String value)
	{
		try
		{
			UnityPlayer.currentActivity.getSharedPreferences("mgame", Context.MODE_PRIVATE).edit().putString(key, value).commit();
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * A missing key and a failure (for example, no activity) both return "", so callers cannot
	 * tell them apart.
	 */
	public static String GetShareValue(String key)
	{
		try
		{
			return UnityPlayer.currentActivity.getSharedPreferences("mgame", Context.MODE_PRIVATE).getString(key, "");
		}
		catch (Exception e)
		{
		
		}	
		return "";
	}
	
	/**
	 * The clipboard is written on the UI thread. This call returns before the copy happens, so a
	 * read right after it may still see the old text.
	 */
	public static void CopyTextToClipboard(final String text)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("data", text);
				clipboard.setPrimaryClip(clip);
			}
		});
	}
	
	
	/**
	 * Returns null when the clipboard is empty, its first clip is not plain text, or any call
	 * throws. Only the first item of the clip is read.
	 */
	public static String GetTextFromClipboard()
	{
		try
		{
			if(clipboard == null && UnityPlayer.currentActivity != null)
			{
				clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			if(clipboard != null && clipboard.hasPrimaryClip())
			{
				if(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
				{
					return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
				}
			}
		}
		catch (Exception e)
		{
			
		}
		return null;
	}
	
	/**
	 * The asset is opened only to test whether it exists; an IOException means it does not.
	 */
	public static boolean CheckAssetFileExit(String filename)
	{
		try
		{
			UnityPlayer.currentActivity.getAssets().open(filename);
		}
		   catch(IOException e)
		   {
			   return false;
		   }
			return true;
	}
	
	 public static String GetTransmission()
		{
			return "";
		}
	/**
	 * Bundle.getInt gives 0 for a key that is absent, and a failed package lookup also yields 0,
	 * so 0 can mean either case.
	 */
	public static int GetIntFromMeta(String key)
	{
		ApplicationInfo appInfo;
		int value ;
		try {
			appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			 value = appInfo.metaData.getInt(key);
			 return value;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;		
	}
	
	/**
	 * 获取当前手机支持的abi
	 * @return 返回手机支持的abi
	 */
	public static String GetCurrentAbi() {
		// Stays null when the helper returns no ABI or throws; the result is logged either way.
		String str = null;
		try {
			Il2cppSoUtil.AbiType abiType = Il2cppSoUtil.getCurrentAbi();
			str = abiType == null ? null : abiType.getAbiName();
		}catch (Exception e) {
			Logger.d("GetCurrentAbi error" );
		}
		Logger.d( "GetCurrentAbi " + str);
		return str;
	}

	public static void StartInput(String str)
	{
	}
	public static int GetCameraNum() {
		return Camera.getNumberOfCameras();
	}
	
	/**
	 * Permission is checked first, so without CAMERA this returns false without touching the
	 * hardware.
	 */
	public static boolean IsCameraCanUse() {

		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			boolean canUse = true;
			Camera mCamera = null;
			// The camera is opened and its parameters written back unchanged as a probe; any throw
			// marks it unusable. Camera.open returns null when there is no back-facing camera, so
			// getParameters then throws and the result is false.
			try {
				mCamera = Camera.open();
				Camera.Parameters mParameters = mCamera.getParameters();
				mCamera.setParameters(mParameters);
			} catch (Exception e) {
				canUse = false;
			}
			
			// Releasing here frees the camera for other users whether or not the probe succeeded.
			if(mCamera != null){
				 mCamera.release();
			}
			return canUse;
		} else {
			return false;
		}
	}

	/**
	 * The log prefixes 1, 3 and 2 mark the granted, denied and exception cases. Only a granted
	 * permission returns true.
	 */
	public static boolean IsHasSomePermission(String permission)
	{
		boolean canUse = true;

		try {
			if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED) {
				Logger.d("1 IsHasSomePermission :" + permission);
			}
			else{
				Logger.d("3 IsHasSomePermission:" + permission);
				canUse = false;
			}
		}
		catch (Exception e) {
			Logger.d("2 IsHasSomePermission :"+ permission);
			canUse = false;
		}

		return canUse;
	}

	
	public static void shareMsg(String strData)
	{
		 // The limit of -1 keeps trailing empty fields. For example, "Share____Subj____Text____"
		 // gives four parts with an empty path, which selects the text-only branch. Fewer than
		 // four parts throws on the array reads.
		 String[] datas= strData.split("____", -1);
		 String activityTitle = datas[0];// "Share";
	     String msgSubject = datas[1];// "主题";
	     String msgText = datas[2];// "内如";
	     String filePath = datas[3];//文件本地地址
	     Intent intent = new Intent(Intent.ACTION_SEND);
	     if(filePath == null || filePath.equals("")){
	    	 intent.setType("text/plain");
		 }else{
		     File imageFile = new File(filePath);
		      // The file is exposed through a FileProvider content URI rather than a file path so
		      // the receiving app can read it.
		      if(imageFile.exists()&& imageFile.isFile()){
			     	 intent.setType("image/jpg");
			    	 Uri imageUri = FileProvider.getUriForFile(UnityPlayer.currentActivity,
			    			 FileUtils.getFileProviderAuthority(UnityPlayer.currentActivity), imageFile);
			    	 intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		    	}
		 }
	 
    	 intent.putExtra(Intent.EXTRA_SUBJECT, msgSubject);
    	 intent.putExtra(Intent.EXTRA_TEXT, msgText);
    	 // A new-task flag lets the chooser start outside the current task stack.
    	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	 UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, activityTitle));

	}
	
	
	public static String GetUrlConfig()
	{
		try {
			// The whole asset is read in one call, with the buffer sized from available(), and
			// decoded with the platform default charset; a missing file returns null.
			InputStream is = UnityPlayer.currentActivity.getAssets().open("urlConfig.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            return text;
		} catch (IOException e) {
			return null;
		}
	}
	
	public static void InitGeTuiSDK()
	{
		Logger.d("android  InitGeTuiSDK");
		 Message message = new Message();  
		 message.what = Init_Push;
		 sdkHandler.sendMessage(message);
	}

	/**
	 * Ordering matters: the UI thread starts a worker and then finishes the current activity. The
	 * worker fires the app's launch intent and then kills this process, so the new launch runs in
	 * a fresh process.
	 */
	public static void RestartApplication() {
		Logger.d("RestartApplication");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				  new Thread() {
		                @Override
		                public void run() {
		                	String packagename = GetPackageName();
		                	
		                    // The package name comes from the cached GetPackageName, and the
		                    // launch intent is looked up through the package manager.
		                    Intent intent = UnityPlayer.currentActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(packagename);
		                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                    UnityPlayer.currentActivity.startActivity(intent);
		                    android.os.Process.killProcess(android.os.Process.myPid());
		                }
		            }.start();
		            UnityPlayer.currentActivity.finish();
			}
		});
	}
	
	public static String GetPhoneMsg()
	{
		// Example result: a brand "Acme" and model "X1" give "Acme_X1".
		return Build.BRAND + "_" + Build.MODEL ;
	}
	
	public static void ShowToast(String text)
	{
		ToastUtil.ShowToast(text);
	}
	
	/**
	 * The target installer reads the APK through a content URI, so the read-URI grant flag is
	 * required for it to open the file.
	 */
	public static void InstallApk(String filename)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);       
    	intent.setDataAndType(FileProvider.getUriForFile(UnityPlayer.currentActivity,
    			FileUtils.getFileProviderAuthority(UnityPlayer.currentActivity), new File(filename)), "application/vnd.android.package-archive");
    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        UnityPlayer.currentActivity.startActivity(intent);
	}
	
	/**
	 * Returns null when no activity exists or the package lookup fails; otherwise it returns the
	 * manifest versionName.
	 */
	public static String GetVersion()
	{
		if(UnityPlayer.currentActivity ==null)
		{
			return null;
		}
		PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
		String version = null;
		try {
			version = manager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return null;
		}
		
		return version;
	}
	
	/**
	 * The result is "NONE", "WIFI", "_2G" or "_3G", and "_4G" for everything else. That covers
	 * mobile subtypes not listed below and active networks that are neither Wi-Fi nor mobile. It
	 * returns null when no activity is running.
	 */
	public static String GetCurrentNetType()
	{
		String netType = "_4G";
		if(UnityPlayer.currentActivity ==null)
		{
			return null;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			netType = "NONE";
		}else if (info.getType() == ConnectivityManager.TYPE_WIFI) 
		{
			netType = "WIFI";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) 
		{
			// Only the listed subtypes are downgraded; LTE and any unlisted subtype fall to
			// default and keep the initial "_4G".
			switch (info.getSubtype()) 
			{
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				netType = "_2G";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				netType = "_3G";
				break;
			default:
				break;
			}
		}
		return netType;	
	}
	/**
	 * Returns whatever BatteryReceiver last stored in its static field.
	 */
	public static int GetCurBattery()
	{
		return BatteryReceiver.curBattery;
	}
	
	
	/**
	 * Mobile strength is scaled to 0–6 and truncated. For example, a stored value of 75 gives
	 * 75/100*6 = 4.5, which becomes 4. Wi-Fi levels come from WifiSignalStrUtil, and "NONE" gives
	 * 0.
	 */
	public static int GetSignalStr()
	{
		int level = 0;
		String type = GetCurrentNetType();
		if(type.equals("_2G") || type.equals("_3G") || type.equals("_4G"))
		{
			level = (int)(GsmSignalStrListener.CurSiganlStr / 100f *6);
		}else if(type.equals("WIFI"))
		{
			level = WifiSignalStrUtil.GetWifiSignalStr();
		}
		return level;
	}
	
	
	/**
	 * Takes an explicit Context instead of the Unity activity; it returns "" if the package lookup
	 * fails.
	 */
	public static String GetAppname(Context context) {  
		PackageManager packageManager = context.getApplicationContext().getPackageManager();  
		String appname = "";
		try {  
			appname = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));  
		} catch (NameNotFoundException e) {  
		    e.printStackTrace();  
		}  
		
		return appname;  
	}  
	
	public static void ShowNotification(String strMsg){
		// Split without a limit drops trailing empty fields, so the message must hold a title and
		// a non-empty second field, or datas[1] throws.
		String[] datas= strMsg.split("____");
		NotificationHelper.SendNotification(UnityPlayer.currentActivity, datas[0], datas[1]);
	}

	@SuppressLint("MissingPermission")
	public static String GetIMEI() {

		String num = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			num = telephonyManager.getDeviceId();
		}
		catch (Exception e)
		{
			num = "NoneIMEI";
		}
		return num;
	}
	
	/**
	 * Caches the package name after the first successful lookup so later calls skip the activity.
	 */
	public static String PackageName;
	public static String GetPackageName() {
		String pkName = "";
		try {
			if(PackageName == null || PackageName == ""){
				pkName = UnityPlayer.currentActivity.getPackageName();
				Logger.d("pkName:" + pkName);
				PackageName = pkName;
			}
			pkName = PackageName;
		} catch (Exception e) {
			pkName = "";
		}
		return pkName;
	}
	
	public static long GetSubMemoryLine()
	{
		     // Only the first line of meminfo is read, and it is expected to hold the MemTotal
		     // entry.
		     String path1 = "/proc/meminfo";
		     String firstLine = null;
		     long totalRam = 0;
		     try{
		            FileReader fileReader = new FileReader(path1);
		            BufferedReader br = new BufferedReader(fileReader,2048);
		            firstLine = br.readLine();
		            br.close();
		     }catch(IOException e){
		     		e.printStackTrace();
		     		return 0;
		     }
		     if(firstLine != null){
		    		// Everything from "MemTotal:" on is kept, then all non-digits are stripped.
		    		// For example, "MemTotal:  3844592 kB" gives 3844592, times 1024 = 3936862208
		    		// bytes. The 1024L makes the multiply long, so it cannot overflow int.
		    		String firstLin1 = firstLine.substring(firstLine.indexOf("MemTotal:"));
		            totalRam = Integer.parseInt(firstLin1.replaceAll("\\D+",""))*1024L;//获得系统总内存，单位是KB，乘以1024转换为Byte
		     }
		     Logger.d("---GetSubMemoryLine:" + totalRam);
		     return totalRam;
	}

	/**
	 * Used memory is derived as the cached total from /proc/meminfo minus the system's current
	 * availMem, both in bytes.
	 */
	public static long GetCurUseMemorySize()
	{
	      if(totalMemory == 0)
	      {
	    	  totalMemory = GetSubMemoryLine();
	      }     
	      ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);  //获得ActivityManager服务的对象
	      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  //获得MemoryInfo对象
	      am.getMemoryInfo(memoryInfo);    //获得系统可用内存，保存在MemoryInfo对象上
	      Logger.d("手机总内存："+totalMemory  +"  当前可用内存：" + memoryInfo.availMem);
	      return totalMemory - memoryInfo.availMem;    //返回已使用内存	
	}
	
	@SuppressLint("DefaultLocale")
	public static String GetAndroidID() {
		try {
			String m_szImei = GetIMEI(); // 需要 android.permission.READ_PHONE_STATE 权限。
			// Each term is a string length modulo 10, so it adds exactly one digit. For example, a
			// 7-character board name adds 7, and a 12-character one adds 2.
			String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
					+ (Build.BRAND.length() % 10)
					+ (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10)
					+ (Build.DISPLAY.length() % 10)
					+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
					+ (Build.MANUFACTURER.length() % 10)
					+ (Build.MODEL.length() % 10)
					+ (Build.PRODUCT.length() % 10)
					+ (Build.TAGS.length() % 10)
					+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13 位

			String m_szAndroidID = Settings.Secure.getString(
					UnityPlayer.currentActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// The IMEI (or its fallback marker), the build digits and the secure Android ID are
			// concatenated and hashed, so the result changes if any one of them changes.
			String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID;
			MessageDigest m = null;
			try {
				m = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
			byte p_md5Data[] = m.digest();
			String m_szUniqueID = new String();
			// Each digest byte becomes two hex characters. For example, 0x0A is at most 0xF, so it
			// gets a leading "0" and becomes "0a". 16 MD5 bytes yield a 32-character string,
			// uppercased at the end.
			for (int i = 0; i < p_md5Data.length; i++) {
				int b = (0xFF & p_md5Data[i]);
				if (b <= 0xF) {
					// 如果是一位的话，补0
					m_szUniqueID += "0";
				}
				m_szUniqueID += Integer.toHexString(b); // hex格式的字符串
			}
			return m_szUniqueID.toUpperCase();			
		} catch (Exception e) {
			// Any failure along the way returns this fixed marker instead of a hash.
			return "NONE_ANDROID";
		}
	}
	
	public static void registerXGPush()
	{
	}
	
	//全面屏适配相关
	public static boolean isBigScreen() {
		boolean ret = false;
		// 是否有 对oppo全面标识
		if (UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
			ret = true;
		}
		// 特殊标识
		try {
			// Class.forName throws when the class does not exist; the catch then keeps the result
			// of the feature-flag check.
			Class FtFeature = Class.forName("android.util.FtFeature");
			if (FtFeature != null) {
				Method method = FtFeature.getDeclaredMethod("isFeatureSupport",int.class);
				if (method != null) {
					// The method is static, so the receiver is null. The constant argument is
					// passed as-is, and the result is or'ed with the earlier check.
					Object object = method.invoke(null,0x00000020);
					if (ret || (object!= null && (boolean)object)) ret = true;
					else ret = false;
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	
	/**
	 * Returns false both when the mode is manual and when the setting cannot be read.
	 */
	public static boolean isAutoBrightness(){
		ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
		boolean openFlag = false;
		try {
			openFlag = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return openFlag;
	}
	
	   /**
	    * 获取系统当前亮度
	    */	   
	   public static int getScreenBrightness() {
	       ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
	       int curBrightness = 0;
	       try {
			  // The raw system brightness value is returned; it stays 0 if the read fails.
			  curBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
	       } catch (Exception e) {
		      e.printStackTrace();
	       }
	       return curBrightness;
	   }
	   /**
	    * 设置亮度
	    */	   
	   public static void setBrightness(int brightness){
		   Logger.d("设置亮度" + brightness);
		      //设置Activity的亮度
		      Activity activity = UnityPlayer.currentActivity;
		      // The target value is stored on the runnable, which is then executed on the UI
		      // thread of the Unity activity.
		      ChangeBrightness changeBrightness= new ChangeBrightness();
		      changeBrightness.brightness= brightness;
		      activity.runOnUiThread(changeBrightness); 
	   }
	   
	   /**
	    * 停止自动亮度调节
	    */	   
	   public static void stopAutoBrightness(){
	       // Writing Settings.System requires the app to hold write-settings permission; otherwise
	       // this call throws.
	       Settings.System.putInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	   }
	   /**
	    * 开启亮度自动调节
	    */	   
	   public static void startAutoBrightness(){
	       Settings.System.putInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	   }
	   /**
	    * 保存亮度设置状态
	    */	   
	   public static void saveBrightness(int brightness){
	       ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
	       // After writing the value, notifyChange on its settings URI alerts observers of that
	       // key.
	       Uri uri = Settings.System.getUriFor("screen_brightness");
	       Settings.System.putInt(resolver, "screen_brightness", brightness);
	       resolver.notifyChange(uri, null);
	   }
	

	   public static String GetLanguage() {

		   // The result is language and country joined by an underscore, e.g. "en_US"; only the
		   // language appears when no country is set.
		   Locale l = Locale.getDefault(); // zh_CN

		   return l.toString();
	   }
	   
	/**
	 * 37手游登录；
	 */
	public static final int SDK_37_LOGIN = 20000;
	/**
	 * This and the following SDK* methods only queue a request; the work happens later, wherever
	 * sdkHandler's looper runs.
	 */
	public static void SDKLogin()
	{
		Logger.d("-------------------------SDKLogin-------------------------");
		Message message = new Message();
		message.what = SDK_37_LOGIN;
		sdkHandler.sendMessage(message);
	}
	
	/**
	 * 37手游登出
	 */
	public static final int SDK_37_LOGOUT = 20001;
	public static void SDKLogout()
	{
		Logger.d("-------------------------SDKLogout-------------------------");
		Message message = new Message();
		message.what = SDK_37_LOGOUT;
		sdkHandler.sendMessage(message);
	}
	
	/**
	 * 37手游切换账号
	 */
	public static final int SDK_37_CHANGEACCOUND = 20002;
	public static void SDKChagneAccound()
	{
		Logger.d("-------------------------SDKChagneAccound-------------------------");
		Message message = new Message();
		message.what = SDK_37_CHANGEACCOUND;
		sdkHandler.sendMessage(message);
	}
	/**
	 * 37手游创建角色
	 */
	public static final int SDK_37_CREATEROLE = 20003;
	public static void SDKCreateRole(String userInfo)
	{
		Logger.d("-------------------------SDKChagneAccound-------------------------");
		Message message = new Message();
		message.what = SDK_37_CREATEROLE;
		// The role data string travels in obj for the handler to parse.
		message.obj =  userInfo;
		sdkHandler.sendMessage(message);
	}
	/**
	 * 37手游提交用户信息到sdk服务器
	 */
	public static final int SDK_37_SUBMITDATA = 20004;
	public static void SDKSubmitData(String userInfo)
	{
		Logger.d("-------------------------SDKSubmitData-------------------------");
		Message message = new Message();
		message.what = SDK_37_SUBMITDATA;
		message.obj =  userInfo;
		sdkHandler.sendMessage(message);
	}

	/**
	 * 37手游提交角色升级信息
	 */
	public static final int SDK_37_UPGRADEROLEINFO = 20007;
	public static void SDKUpgradeRoleinfo(String userInfo)
	{
		Logger.d("-------------------------SDKSubmitData-------------------------");
		Message message = new Message();
		message.what = SDK_37_UPGRADEROLEINFO;
		message.obj =  userInfo;
		sdkHandler.sendMessage(message);
	}
	
	//华为sdk初始化；
	public static final int SDK_37_INIT = 20006;
	public static void SDKInit()
	{
		Logger.d("-------------------------SDKInit-------------------------");
		// The message is built and sent from the UI thread, but delivery still follows
		// sdkHandler's own queue.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = SDK_37_INIT;
				sdkHandler.sendMessage(message);
			}
		});
	}
	
	//华为37手游充值
	public static final int SDK_37_PAY = 20005;
	/**
	 * This posts code SDK_37_Charge (20008) with the payload string in obj.
	 */
	public static void SDKCharge(String userInfo)
	{
		Logger.d("-------------------------SDKCharge-------------------------");
		Message message = new Message();
		message.what = SDK_37_Charge;
		message.obj =  userInfo;
		sdkHandler.sendMessage(message);
	}
	
	
	public static final int SDK_37_Charge = 20008;
	/**
	 * SDK_37_UserProfile is declared below, which is allowed because it is a compile-time constant
	 * field.
	 */
	public static void SDKUserProfile()
	{
		Logger.d("-------------------------SDKUserProfile-------------------------");
		Message message = new Message();
		message.what = SDK_37_UserProfile;
		sdkHandler.sendMessage(message);
	}
	/**
	 * 37手游个人信息
	 */
	public static final int SDK_37_UserProfile = 20009;
	
	
	public static final int SDK_OnlineChat = 20010;
	public static void SDK_OnlineChat()
	{
	     Logger.d("-------------------------SDK_OnlineChat-------------------------");
		 Message message = new Message();
		 message.what = SDK_OnlineChat;
		 sdkHandler.sendMessage(message);
	}
	
	/**
	 * facebook分享
	 * @param roleInfo
	 */
	public static void SDK_Facebook_SocailCenter(String roleInfo)
	{
	     Logger.d("-------------------------SDK_Facebook_SocailCenter-------------------------");
		 Message message = new Message();
		 message.what =  SDK_Facebook_SocailCenter;
		 message.obj = roleInfo;
		 sdkHandler.sendMessage(message);

	}	
	
	/**
	 * facebook分享
	 * @param roleInfo
	 */
	public static void SDK_Facebook_Share (String roleInfo)
	{
	     Logger.d("-------------------------SDK_Facebook_Share-------------------------");
		 Message message = new Message();
		 message.what =  SDK_Facebook_Share ;
		 message.obj = roleInfo;
		 sdkHandler.sendMessage(message);
	}

	/**
	 * HW37手游语言设置
	 * 
	 * @param language
	 */
	public static final int SDK_Set_Local_Language = 20011;
	public static void HwSDKSetLocalLanguage(String language)
	{
		Logger.d("-------------------------HwSDKSetLocalLanguage-------------------------");
		Message message = new Message();
		message.what = SDK_Set_Local_Language;
		message.obj = language;
		sdkHandler.sendMessage(message);
	}
	
	/**
	 * 37 facebook绑定；
	 * 
	 */
	public static void HwSDKBindFacebook()
	{
		Logger.d("-------------------------SDK_Facebook_Bind-------------------------");
		Message message = new Message();
		message.what = SDK_Facebook_Bind;
		sdkHandler.sendMessage(message);
	}
	
	/**
	 * 37FacBook账号登录；
	 * 
	 */
	public static void HwSDKFacebookLogin(){
		Logger.d("-------------------------SDK_Facebook_Login-------------------------");
		Message message = new Message();
		message.what = SDK_Facebook_Login;
		sdkHandler.sendMessage(message);
	}
	
	/**
	 * 37Facebook点赞；
	 * 
	 */
	public static void HwSDKFacebookLikeUs()
	{
		Logger.d("-------------------------HwSDKFacebookLikeUs-------------------------");
		Message message = new Message();
		message.what = SDK_Facebook_Likeus;
		sdkHandler.sendMessage(message);
	}
	
	/**
	 * HW37手游统计上传
	 * 
	 * @param info
	 */
	public static final int SDK_37SendEvent = 30007;
	/**
	 * The event codes 30001–30007 share one pattern: the event string goes in obj under a distinct
	 * what.
	 */
	public static void Hw37SDKSendEvent(String info)
	{
		Logger.d("-------------------------Hw37SDKSendEvent-------------------------");
		Message message = new Message();
		message.what = SDK_37SendEvent;
		message.obj = info;
		sdkHandler.sendMessage(message);
	}
	
	public static final int SDK_SendEvent = 30001;
	public static void HwSDKSendEvent(String info)
	{
		Logger.d("-------------------------HwSDKSendEvent-------------------------");
		Message message = new Message();
		message.what = SDK_SendEvent;
		message.obj = info;
		sdkHandler.sendMessage(message);
	}
	
	public static final int SDK_AfCreateRool = 30002;
	/**
	 * No payload is sent; the handler gets only the code.
	 */
	public static void HwSDKAfCreateRole()
	{
		Logger.d("-------------------------HwSDKAfCreateRole-------------------------");
		Message message = new Message();
		message.what = SDK_AfCreateRool;
		sdkHandler.sendMessage(message);
	}
	
	public static final int SDK_AfSendEvent = 30003;
	public static void HwSDKAfSendEvent(String info)
	{
		Logger.d("-------------------------HwSDKAfSendEvent-------------------------");
		Message message = new Message();
		message.what = SDK_AfSendEvent;
		message.obj = info;
		sdkHandler.sendMessage(message);
	}
	
	public static final int SDK_GoogleSendEvent = 30004;
	public static void HwSDKGoogleSendEvent(String info)
	{
		Logger.d("-------------------------HwSDKGoogleSendEvent-------------------------");
		Message message = new Message();
		message.what = SDK_GoogleSendEvent;
		message.obj = info;
		sdkHandler.sendMessage(message);
	}	
	
	public static final int SDK_FbSendEvent = 30005;
	public static void HwSDKFbSendEvent(String info)
	{
		Logger.d("-------------------------HwSDKFbSendEvent-------------------------");
		Message message = new Message();
		message.what = SDK_FbSendEvent;
		message.obj = info;
		sdkHandler.sendMessage(message);
	}
	
	public static final int SDK_FirebaseSendEvent = 30006;
	public static void HwSDKFirebaseSendEvent(String info)
	{
		Logger.d("-------------------------HwSDKFirebaseSendEvent-------------------------");
		Message message = new Message();
		message.what = SDK_FirebaseSendEvent;
		message.obj = info;
		sdkHandler.sendMessage(message);
	}

	public static void HwSDKUnBindFacebook()
	{
		Logger.d("-------------------------HwSDKUnBindFacebook-------------------------");
		Message message = new Message();
		message.what = SDK_Facebook_UnBind;
		sdkHandler.sendMessage(message);
	}
	
	
	public static final int SDK_GooglePlay_Login = 30008;
	public static void HwSDKGooglePlayLogin()
	{
		Logger.d("-------------------------HwSDKGooglePlayLogin-------------------------");
		Message message = new Message();
		message.what = SDK_GooglePlay_Login;
		sdkHandler.sendMessage(message);
	}
		
	public static final int SDK_GooglePlay_Bind = 30009;
	public static void HWSDKBindGooglePlay()
	{
		Logger.d("-------------------------HWSDKBindGooglePlay-------------------------");
		Message message = new Message();
		message.what = SDK_GooglePlay_Bind;
		sdkHandler.sendMessage(message);
	}
		
	public static final int SDK_GooglePlay_UnBind = 30010;
	public static void HWSDKUnBindGooglePlay()
	{
		Logger.d("-------------------------HWSDKUnBindGooglePlay-------------------------");
		Message message = new Message();
		message.what = SDK_GooglePlay_UnBind;
		sdkHandler.sendMessage(message);
	}
	
	
	public static final int SDK_Sqlive_Server_State = 20012;
	public static void HwSDKGetSqliveServerState()
	{
		Logger.d("-------------------------SDK_Sqlive_Server_State-------------------------");
		Message message = new Message();
		message.what = SDK_Sqlive_Server_State;
		sdkHandler.sendMessage(message);
	}
	

	public static final int SDK_Sqlive_Start = 20013;
	/**
	 * The uid string is passed in obj so the handler knows whose session to start.
	 */
	public static void HWSDKSqliveStart(String uid)
	{
		Logger.d("-------------------------SDK_Sqlive_Start-------------------------");
		Message message = new Message();
		message.what = SDK_Sqlive_Start;
		message.obj = uid;
		sdkHandler.sendMessage(message);
	}
	
	public static final int SDK_Sqlive_Stop = 20014;
	public static void HWSDKSqliveStop()
	{
		Logger.d("-------------------------SDK_Sqlive_Stop-------------------------");
		Message message = new Message();
		message.what = SDK_Sqlive_Stop;
		sdkHandler.sendMessage(message);
	}
	
	
	public static final int SDK_SkuDetail = 20015;
	/**
	 * The product id is carried in obj for the handler's detail request.
	 */
	public static void HWSDKRequestSkuDetail(String id)
	{
		Logger.d("-------------------------HWSDKRequestSkuDetail-------------------------");
		Message message = new Message();
		message.what = SDK_SkuDetail;
		message.obj = id;
		sdkHandler.sendMessage(message);
	}
	
	
}
