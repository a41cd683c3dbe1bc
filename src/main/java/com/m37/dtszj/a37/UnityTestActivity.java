/*
 * Hosts the Unity player and bridges it to a game SDK, push messaging, AppsFlyer and device
 * monitors. onCreate wires the battery and connectivity receivers, the signal-strength listener, a
 * wake lock and the system-UI listeners, then initialises the SDK. Unity reaches the native side
 * by posting Messages to UnityPlugin.sdkHandler. The handler splits each payload on "____" and
 * calls the activity's methods, and SDK results go back to Unity through PluginCallback as
 * "____"-joined strings. The SDK init callback fills m_Pid, m_Gid and m_PtCode, which every later
 * login or account-switch string carries, and lifecycle callbacks pair each onResume registration
 * with an onPause release.
 */
package com.m37.dtszj.a37;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.google.gson.JsonObject;
import com.jalderio.mgame.getui.BatteryReceiver;
import com.jalderio.mgame.getui.GsmSignalStrListener;
import com.jalderio.mgame.plugin.PluginCallback;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.jalderio.mgame.push.GCMManager;
import com.jalderio.mgame.util.ConnectListener;
import com.jalderio.mgame.util.Logger;
import com.jalderio.mgame.util.NotificationHelper;
import com.jalderio.mgame.util.PermissionsUtil;
import com.jalderio.mgame.util.Util;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that Unity launches. Its lifecycle overrides add SDK forwarding and device monitoring
 * on top of UnityPlayerActivity's own behaviour.
 */
@SuppressLint("NewApi")
public class UnityTestActivity extends UnityPlayerActivity {
	
	/**
	 * Filled from the SDK init callback's data map. Until that callback runs these are null, and
	 * string concatenation then writes them as the text "null".
	 */
	String m_Device;
	String m_PtCode;
	String m_Gid;
	String m_Pid;
	
	/**
	 * SDK singleton assigned in InitSDK. onStart, onStop, onDestroy and onActivityResult
	 * dereference it outside any try, so InitSDK must run in onCreate before them.
	 */
	private RiverSDKApi atlasGameSDKApi;
	
	/**
	 * Holds the data from the last switch-account callback that returned code 1; any other code
	 * resets it to null.
	 */
	Map<String, String> changeAccoundDatas = null;
	
	/**
	 * The telephony service and listener are kept as fields so onPause can stop listening with
	 * LISTEN_NONE and onResume can start again with the same listener.
	 */
	TelephonyManager Tel;
	GsmSignalStrListener MyListener;
	
    GCMManager mGCMManager;

	/**
	 * Each receiver is created once and reused, so the instance passed to unregisterReceiver in
	 * onPause is the one registered in onResume.
	 */
	BatteryReceiver batteryReceiver = new BatteryReceiver();
	ConnectListener wifiReceiver = new ConnectListener();

	private PowerManager powerManager = null;
	/**
	 * Created in onCreate, acquired in each onResume and released in each onPause.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("开始执行So替换");
		// Android accepts requestWindowFeature only before content is set, so it must come before
		// super.onCreate, which installs the Unity view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Copies the player into a static so the static IsRunInUnity can test it. When the parent
		// created no player this stays null and the test layout below is used instead.
		unityPlayer = mUnityPlayer;
		
		if(!IsRunInUnity())
		{
			// Without a Unity player, shows a test layout whose button posts a local notification.
			// Push starts here only in that case; under Unity it starts through handler message
			// 30000.
			setContentView(Util.GetLayoutIdByName("activity_main", this));
			
			Button apiButton = (Button)findViewById(Util.GetIdByName("button_local_push", this));
			apiButton.setOnClickListener(new Button.OnClickListener() {				
				@Override
				public void onClick(View v) {
					NotificationHelper.SendNotification(UnityTestActivity.this, "Google Cloud Message", "message");
					
				}
			});
			
			//开启gcm服务
			InitPush();

		}
		
		// Installed before the SDK is initialised so UnityPlugin can post commands. It is built on
		// the main thread, so handleMessage runs on the main looper.
		UnityPlugin.sdkHandler = new SdkHandler();
		// 注册电池接收器
		RegistBattery();
		
		
		// Runs the runtime permission check at startup.
		PermissionsUtil.FCheckPermission(UnityTestActivity.this);
		
		//电话信号强度监听
		MyListener   =   new   GsmSignalStrListener();
		Tel =  (TelephonyManager)getSystemService(TELEPHONY_SERVICE); //取得相关系统服务。 
		// Starts signal-strength updates; onPause switches them off with LISTEN_NONE and onResume
		// turns them back on.
		Tel.listen(MyListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		//强制显示导航栏
		ShowNavigationBar();
		
		//保持屏幕唤醒
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);  
		// A screen-dim lock keeps the screen on, dimmed, while held. It is not acquired here;
		// onResume acquires it.
		wakeLock = this.powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");

		
		// Whenever the status bar comes back, the navigation bar is shown again.
		getWindow()
				.getDecorView()
				.setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {
							@Override
							public void onSystemUiVisibilityChange(int visibility) {

								// Keeps only the fullscreen bit (value 4). For example, visibility
								// 6 gives 4, so nothing happens; visibility 2 gives 0, so
								// ShowNavigationBar runs.
								int visibility1 = visibility&View.SYSTEM_UI_FLAG_FULLSCREEN;
								Logger.d("----visibility&View.SYSTEM_UI_FLAG_FULLSCREEN:"
										+visibility1);
								// 状态栏显示时,重新显示导航栏
								if (visibility1 == 0) {  
									ShowNavigationBar();
								}

							}
						});
		
		//初始化SDK   
		InitSDK();
		//监听返回游戏登录
		ListenerBackToGameLogin();	
	}
	
	/**
	 * Static, so it is shared with static callers and survives across instances of this activity
	 * in the same process.
	 */
	static UnityPlayer unityPlayer;

	/**
	 * True once onCreate has copied a non-null Unity player into the static field.
	 */
	public static boolean IsRunInUnity() {
		return unityPlayer != null;
	}

	/**
	 * Each call builds a new manager and replaces the previous one; onPause and onResume forward
	 * to whichever is current.
	 */
	public void InitPush()
	{
		//注册google推送
		mGCMManager = new GCMManager(this);
		//初始化google推送
		mGCMManager.Create();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
		// The player is null in the test layout, so focus is forwarded only when Unity is running.
		if(unityPlayer != null)
		{
			unityPlayer.onWindowFocusChanged(hasFocus);			
		}
	}
	
	/**
	 * With mask -1, setFlags replaces every window flag, so afterwards only fullscreen and
	 * keep-screen-on are set.
	 */
	void hideSystemUI() {
		Logger.d("--------hideSystemUI---------");
		// 全屏并保持屏幕常亮
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                -1);
		int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// API19+ 使用沉浸模式,低版本使用低调模式
		if (Build.VERSION.SDK_INT >= 19) {
			// From API 19, sticky immersive mode lets swiped-in bars hide again on their own;
			// older versions only dim the bars.
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOption |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOption);
	}

	void ShowNavigationBar() {
		Logger.d("--------ShowNavigationBar---------");
		// Replaces the whole visibility value with LAYOUT_STABLE alone, which clears the
		// hide-navigation and fullscreen bits so both bars show.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(unityPlayer != null)
		{
			unityPlayer.configurationChanged(newConfig);
		}
		
		// Runs after every configuration change, such as a rotation, to restore the navigation
		// bar.
		ShowNavigationBar();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Relies on atlasGameSDKApi having been set in onCreate.
		atlasGameSDKApi.onStart(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// unregisterReceiver throws if a receiver is not registered. If any step throws, the rest
		// of this block is skipped, including the wake lock release and the SDK pause, and the
		// catch discards the exception.
		try
		{
			unregisterReceiver(batteryReceiver);
			unregisterReceiver(wifiReceiver);
            Tel.listen(MyListener,PhoneStateListener.LISTEN_NONE);
			// The wake lock is reference-counted by default, so each acquire in onResume needs
			// exactly one release here.
			wakeLock.release();
			atlasGameSDKApi.onPause(this);
		}
		catch(Exception e)
		{
			
		}
		
		// Outside the try, so push pauses even when a step above threw.
		if(mGCMManager != null)
		{
			mGCMManager.onPause();			
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		try
		{
			// Re-registers both receivers that onPause removed. ACTION_BATTERY_CHANGED is a sticky
			// broadcast, so the current battery state arrives as soon as the receiver registers.
			RegistBattery();
			RegisterWifi();
	        Tel.listen(MyListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			// Pairs with the release in onPause; a skipped release leaves the count one higher.
			wakeLock.acquire();
			atlasGameSDKApi.onResume(this);
		}
		catch(Exception e)
		{
			
		}
		
		if(mGCMManager != null)
		{
			mGCMManager.onResume();			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Forwards the stop to the SDK after the parent's handling.
		atlasGameSDKApi.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwards destruction to the SDK after the parent has torn down the Unity player.
		atlasGameSDKApi.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the SDK receive results from screens it started, such as login or purchase screens.
		atlasGameSDKApi.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		

	}

	/**
	 * Called from onCreate and again from each onResume.
	 */
	void RegistBattery() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, intentFilter);
	}
	
	void RegisterWifi()
	{
		// Receives connectivity changes; registered only from onResume.
		IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);   
		registerReceiver(wifiReceiver, f);
	}
	
	/**
	 * The init call's callback fills the platform ids. onCreate is forwarded straight after, and
	 * then the switch-account callback is set.
	 */
	void InitSDK()
	{
		atlasGameSDKApi = RiverSDKApi.getInstance();
		//初始化Api
		atlasGameSDKApi.sqSDKInit(this, new SDKCallback() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				m_Gid = data.get("gid");
				m_Pid = data.get("pid");
				m_PtCode = data.get("ptCode");
				m_Device = data.get("device");
				atlasGameSDKApi.sqSDKSetLocalLanguage(UnityTestActivity.this, 2);
			}
		});
		atlasGameSDKApi.onCreate(this);
        // Code 1 tells Unity to cancel its login and keeps the account data; any other code clears
        // the kept data and logs the message.
        atlasGameSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
            	Logger.d("SDK_1_sqSDKSetSwitchAccountCallback :"+ code);
                switch (code) {
                	case 1 : {
                		Logger.d("SDK_2_sqSDKSetSwitchAccountCallback :"+ data);
                		
						PluginCallback.Sendunity3dCancelLogin();
                		
                		UnityTestActivity.this.changeAccoundDatas = data;
                	}
                	break;

                    default :
                    {
						changeAccoundDatas = null;
                        Logger.d("SDK_3_sqSDKSetSwitchAccountCallback :"+ data.get("msg"));
                    }
                    break;
                }
                
            }
        });
	}

	/**
	 * Runs the same init steps as onCreate.
	 */
	void SDKInit() {
		InitSDK();
		ListenerBackToGameLogin();	
	}

	//SDK登录触发事件
	void SDKLogin()
	{
        // Posts the login call to the UI thread. When it is already called there, as it is from
        // the handler, runOnUiThread runs it immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                atlasGameSDKApi.sqSDKAutoLogin(UnityTestActivity.this, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> data) {
                        // Only code 1 is handled; a failed or cancelled login sends nothing to
                        // Unity.
                        switch (code) {
                            case 1: {
                                loginSuccess(data);
                            }
                            break;
                        }
                    }
                });
            }
        });

    }

	void SdkLogout()
	{
		
	}

    //登录成功的回调
    private void loginSuccess(Map<String, String> data) {
        // Converts userType with UserType.toUserType and appends it to "" to get its string form.
        String userType = UserType.toUserType(data.get("userType")) + "";
        String userId = data.get("userId");
        String sign = data.get("sign");
        String timeStamp = data.get("timeStamp");
        String device = data.get("device");
        String gameCode = data.get("gameCode");
        String channelId = data.get("channelId");

        // Ten fields in a fixed order, such as
        // "1____u9____s____t____d____g____c____p____gid____pt". A value that contains "____" would
        // shift every later field for a reader that splits on it.
        String loginData = 
			userType +
			"____" +
			userId + 
			"____" +
			sign +
			"____" +
			timeStamp + 
			"____" +
			device + 
			"____" +
			gameCode + 
			"____" +
			channelId + 
			"____" +
			m_Pid + 
			"____" +
			m_Gid + 
			"____" +
			m_PtCode;
			
		
		PluginCallback.Sendunity3dHwLoginData(loginData);
    }

	/**
	 * If a session exists, the SDK logs out first and the login view opens only when logout
	 * returns code 1. Otherwise the view opens at once. A code other than 1 at either step ends
	 * the flow with no message to Unity.
	 */
	void ChangeAccound() {

        if (atlasGameSDKApi.sqSDKhasLogin()) {
            atlasGameSDKApi.sqSDKLogout(this, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> data) {
                    switch (code) {
                        case 1: {
                            atlasGameSDKApi.sqSDKPresentLoginView(
                                    UnityTestActivity.this, new SDKCallback() {
                                        @Override
                                        public void onResult(int code, Map<String, String> data) {
                                            switch (code) {
                                                case 1: {
                                                    ChangeAccoundSuccess(data);
                                                }
                                                break;
                                            }
                                        }
                                    });
                        }
                        break;
                    }
                }
            });
        } else {
            atlasGameSDKApi.sqSDKPresentLoginView(
                    this, new SDKCallback() {
                        @Override
                        public void onResult(int code, Map<String, String> data) {
                            switch (code) {
                                case 1: {
                                    ChangeAccoundSuccess(data);
                                }
                                break;
                            }
                        }
                    });
        }
    }
	
    //切换账号成功
    private void ChangeAccoundSuccess(Map<String, String> data) {
        // Builds the same ten-field string as loginSuccess, but sends it through the
        // account-change callback.
        String userType = UserType.toUserType(data.get("userType")) + "";
        String userId = data.get("userId");
        String sign = data.get("sign");
        String timeStamp = data.get("timeStamp");
        String device = data.get("device");
        String gameCode = data.get("gameCode");
        String channelId = data.get("channelId");

        String loginData = 
			userType +
			"____" +
			userId + 
			"____" +
			sign +
			"____" +
			timeStamp + 
			"____" +
			device + 
			"____" +
			gameCode + 
			"____" +
			channelId + 
			"____" +
			m_Pid + 
			"____" +
			m_Gid + 
			"____" +
			m_PtCode;
			
		
		PluginCallback.Sendunity3dHwChangeAccount(loginData);
    }

	void charge(String orderid, String rolename, String serverid, String	
		servername, String vip, String rolelevel, String sroleid, String roleuion, 
		int amount, int purchaseType, int goodscount)
    {
    	// amount is converted to text for the SDK; for example, amount 600 is sent as "600".
    	atlasGameSDKApi.sqSDKInAppPurchase(this, sroleid, roleuion, amount + "",
				servername, rolename, orderid, rolelevel,
				new SDKCallback() {
					@Override
					public void onResult(int code, Map<String, String> data) {
						// On any code other than 1, the SDK's msg is logged and shown as a long
						// toast. On success, nothing is reported here.
						if (code != 1) {
							String msg = data.get("msg");
							Logger.d(msg);
							Toast.makeText(UnityTestActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}
					}
				});
    }

	void UserProfile() {
		// Opens the SDK user-centre view.
		atlasGameSDKApi.sqSDKPresentUserCenterView(this,new ShowViewCallback() {
			@Override
			public void onViewDismiss() {

			}

			@Override
			public void onViewShow() {

			}
		});
	}

    void FacebookSocialCenter(String serverId,String roleId,String roleName){
        // Passes the server and role identifiers to the Facebook social centre view.
        atlasGameSDKApi.sqSDKPresentFacebookSocialCenter(this,serverId,roleId,roleName);
    }

    void FacebookShare(String awardId,String serverId,String roleId,String roleName,String filepath){
		// The authority is the package name plus ".fileprovider" and must match a provider
		// declared in the manifest. getUriForFile throws IllegalArgumentException when the path is
		// outside that provider's configured paths, and the handler's 21002 catch logs it.
		Uri uri = FileProvider.getUriForFile(UnityTestActivity.this , getPackageName() + ".fileprovider" , new File(filepath));
        atlasGameSDKApi.sqSDKShareToSocialAPP(this, SocialType.FACEBOOK_TYPE,awardId,uri,serverId,roleId,roleName, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> data) {
                JsonObject jsonObject=new JsonObject();
                switch (code){
                    case 1: {
                        jsonObject.addProperty("ret",true);
                    }
                    break;
                    default: {
                        jsonObject.addProperty("ret",false);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Opens the SDK's online chat view.
     */
    void SDKPresentOnlineChatView(){
    	
    	atlasGameSDKApi.sqSDKPresentOnlineChatView(this);
    }

    /**
     * Passes the language number to the SDK unchanged.
     */
    void SDKSetLocalLanguage(int language)
	{
		atlasGameSDKApi.sqSDKSetLocalLanguage(this, language);
	}

    void CreatRoleInfo(String serverCode,String roleId,String roleName,String roleLevel,String roleUnion,String vipLevel,String serverName,String roleCareer,String blanceNum,String exInfo){

    }

	void submitRoleInfo(String serverCode,String roleId,String roleName,String roleLevel,String roleUnion,String vipLevel,String serverName,String roleCareer,String blanceNum,String exInfo){

		// Of all the role fields, only the server code is sent to the SDK.
		atlasGameSDKApi.sqSDKReportServerCode(this,serverCode);
	}

	void upgradeRoleInfo(String serverCode,String roleId,String roleName,String roleLevel,String roleUnion,String vipLevel,String serverName,String roleCareer,String blanceNum,String exInfo){
	}
	
    void ListenerBackToGameLogin()
    {
    }
	
	@Override  
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		  
	}
  
	/**
	 * Receives commands from UnityPlugin. msg.what selects the action and msg.obj carries a
	 * "____"-separated payload.
	 */
	@SuppressLint("HandlerLeak")
	public class SdkHandler extends Handler {
	
		public SdkHandler() {
			UnityTestActivity.this.getMainLooper();
		}
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	
			// Codes that are not listed fall to default, which does nothing.
			switch (msg.what) {

				/**********************************SDK回调**********************************/
				// 无操作
				case 20006:
					break;
					
				// 登录
				case 20000:
					SDKLogin();
					break;

				// 登出
				case 20001:
					SdkLogout();
					break;

				// 切换账号
				case 20002:
					ChangeAccound();
					break;

				// 充值
				case 20008:
					
					try
					{
						Logger.d("SDK_37_Charge:"+ msg.obj.toString());

						// Expects eleven fields. For example,
						// "o1____Hero____s1____S1____0____10____r1____g1____600____1____1" gives
						// amount 600, purchaseType 1 and goodscount 1. Too few fields throws
						// ArrayIndexOutOfBoundsException and a non-numeric number throws
						// NumberFormatException; the catch logs either one and no purchase starts.
						String[] temp = msg.obj.toString().split("____");

						String orderid = temp[0];
						String rolename = temp[1];
						String serverid = temp[2];
						String servername = temp[3];
						String vip = temp[4];
						String rolelevel = temp[5];
						String sroleid = temp[6];
						String roleuion = temp[7];
						int amount = Integer.parseInt(temp[8]);
						int purchaseType = Integer.parseInt(temp[9]);
						int	goodscount = Integer.parseInt(temp[10]);

						charge(orderid,
							rolename,
							serverid,
							servername,
							vip,
							rolelevel,
							sroleid,
							roleuion,
							amount,
							purchaseType,
							goodscount);
					}
					catch(Exception ex)
					{
						Logger.d("SDK_37_Charge 失败:"+ msg.obj.toString());
					}
					break;

				// 用户中心
				case 20009:
					
					UserProfile();
					
					break;

                // Facebook社交中心
                case 21001:
                    try
                    {
                        Logger.d("SDK_Facebook_SocailCenter:"+ msg.obj.toString());
                        // Expects server id, role id and role name in that order.
                        String[] temp = msg.obj.toString().split("____");
                        String serverId = temp[0];
                        String roleId = temp[1];
                        String roleName = temp[2];
                        FacebookSocialCenter(serverId,roleId,roleName);
                    }
                    catch(Exception ex)
                    {
                        Logger.d("facebook:facebook用户中心失败"+ex.toString());
                    }
                    break;
                // Facebook分享
                case 21002:
                    try {
                        Logger.d("SDK_Facebook_Share:"+ msg.obj.toString());
                        // The fifth field is a file path, which FacebookShare converts to a
                        // content URI.
                        String[] temp = msg.obj.toString().split("____");
                        String awardId = temp[0];
                        String serverId = temp[1];
                        String roleId = temp[2];
                        String roleName = temp[3];
                        String filename = temp[4];
                        FacebookShare(awardId,serverId,roleId,roleName,filename);
                    }
                    catch (Exception e){
                        Logger.d("facebook:分享失败"+ e.toString());
                    }
                    break;
                case 20010:
                	
                	try
                	{
                		//在线客服
	                    SDKPresentOnlineChatView();
                	}
                	catch(Exception ex)
                	{
                		Logger.d("XXXXXSDK_OnlineChat");
                	}
                	
                	break;
				// 设置语言
				case 20011:
					try {
						// A payload that is not an integer throws, the exception is discarded, and
						// the language stays unchanged.
						int sdkLanguage = Integer.parseInt(msg.obj.toString());
						SDKSetLocalLanguage(sdkLanguage);
					}catch (Exception e){

					}
					break;


				// 创建角色
				case 20003:
					try
					{
						// String.split drops trailing empty strings, so an empty exInfo at the end
						// leaves nine elements; temp[9] then throws and the failure is logged.
						String[] temp = msg.obj.toString().split("____");
						String serverCode = temp[0];
						String roleId = temp[1];
						String roleName = temp[2];
						String roleLevel = temp[3];
						String roleUnion = temp[4];
						String vipLevel = temp[5];
						String serverName = temp[6];
						String roleCareer = temp[7];
						String blanceNum = temp[8];
						String exInfo = temp[9];
						CreatRoleInfo(serverCode,roleId,roleName,roleLevel,roleUnion,vipLevel,serverName,roleCareer,blanceNum,exInfo);
					}
					catch(Exception ex)
					{
						Logger.d("SDK_37_CREATEROLE 失败:"+ msg.obj.toString());
					}
					break;

				// 提交角色数据
				case 20004:
					try
					{
						// Uses the same ten-field layout as role creation, and trailing empty
						// fields fail the same way.
						String[] temp = msg.obj.toString().split("____");
						String serverCode = temp[0];
						String roleId = temp[1];
						String roleName = temp[2];
						String roleLevel = temp[3];
						String roleUnion = temp[4];
						String vipLevel = temp[5];
						String serverName = temp[6];
						String roleCareer = temp[7];
						String blanceNum = temp[8];
						String exInfo = temp[9];
						submitRoleInfo(serverCode,roleId,roleName,roleLevel,roleUnion,vipLevel,serverName,roleCareer,blanceNum,exInfo);
					}
					catch(Exception ex)
					{
						Logger.d("SDK_37_SUBMITDATA 失败:"+ msg.obj.toString());
					}
					break;

				// 角色升级
				case 20007:
					try
					{
						// Uses the same ten-field layout and parsing as code 20004.
						String[] temp = msg.obj.toString().split("____");
						String serverCode = temp[0];
						String roleId = temp[1];
						String roleName = temp[2];
						String roleLevel = temp[3];
						String roleUnion = temp[4];
						String vipLevel = temp[5];
						String serverName = temp[6];
						String roleCareer = temp[7];
						String blanceNum = temp[8];
						String exInfo = temp[9];
						upgradeRoleInfo(serverCode,roleId,roleName,roleLevel,roleUnion,vipLevel,serverName,roleCareer,blanceNum,exInfo);
					}
					catch(Exception ex)
					{
						Logger.d("SDK_37_UPGRADEROLEINFO 失败:"+ msg.obj.toString());
					}
					break;

				// Facebook登录
				case 21004:
					// A Facebook login that returns code 1 reports to Unity through the same
					// loginSuccess string as auto login.
					atlasGameSDKApi.sqSDKFacebookLogin(UnityTestActivity.this, new SDKCallback() {
						@Override
						public void onResult(int code, Map<String, String> data) {
							if (code == 1) {
								loginSuccess(data);
							}
						}
					});
					break;

				// 商品详情
				case 20015:
					try
					{
						// Each "____" field becomes one product id in the list. On code 1, the
						// result map is converted to a JSON object string and sent to Unity.
						atlasGameSDKApi.sqSDKRequestGoogleSkuDetail(UnityTestActivity.this, Arrays.asList(msg.obj.toString().split("____")), new SDKCallback() {
							@Override
							public void onResult(int code, Map<String, String> data) {
								if (code == 1) {
									PluginCallback.Sendunity3dHwProductsDetails(new JSONObject(data).toString());
								}
							}
						});
					}
					catch(Exception ex)
					{
						Logger.d("SDK_SkuDetail 失败:"+ msg.obj);
					}
					break;

				/**********************************推送回调**********************************/
				//初始化推送
				case 30000:
					
					// Starts push, or restarts it with a new manager if it is already running.
					InitPush();
					
					break;
			        
				// 上报Google事件
				case 30001:
					
					try
					{
						// Logs the payload text as the event name with the value "0.00".
						atlasGameSDKApi.sqSDKReportGoogleEvent(UnityTestActivity.this, msg.obj.toString(),"0.00");						
					}
					catch(Exception ex)		
					{
						
					}
					
					break;
					
				// AppsFlyer创建角色事件
				case 30002:
					
					try {
						Map<String, Object> eventValue = new HashMap<String, Object>();

						// Logs the event with an empty value map.
						AppsFlyerLib.getInstance().logEvent(UnityTestActivity.this, "CreateCharacter", eventValue);
					}
					catch(Exception ex)
					{
						
					}
					
					break;

				// AppsFlyer等级事件
				case 30007:

					try {
						Map<String, Object> eventValue = new HashMap<String, Object>();
						// The level text goes under "af_level" unchanged.
						eventValue.put("af_level", msg.obj.toString());
						AppsFlyerLib.getInstance().logEvent(UnityTestActivity.this, "af_level_achieved", eventValue);
					}
					catch(Exception ex)
					{

					}

					break;

				// AppsFlyer等级事件
				case 30003:

					try {
						// Logs the same event, with the same key, as code 30007.
						String levelStr = msg.obj.toString();
						Map<String, Object> eventValue = new HashMap<String, Object>();
						eventValue.put("af_level", levelStr);
						AppsFlyerLib.getInstance().logEvent(UnityTestActivity.this, "af_level_achieved", eventValue);
					}
					catch(Exception ex)
					{

					}
					break;

				default:
			}
		}
	}
}
