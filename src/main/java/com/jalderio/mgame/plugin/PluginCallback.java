/*
 * Forwards Android-side events to a Unity scene by calling string-taking methods on the Unity
 * object named "GameEnter". Each public method writes a debug line through Logger.d, then hands a
 * fixed Unity method name and its string to Sendunitydata. Sendunitydata sends only while
 * UnityPlayer.currentActivity is set, and turns any exception into a log line. Methods without a
 * parameter send an empty string. No state is kept between calls, so the methods can be called in
 * any order.
 */
package com.jalderio.mgame.plugin;

import com.jalderio.mgame.util.Logger;
import com.unity3d.player.UnityPlayer;

public class PluginCallback {

	public static void Sendunity3dCid(String messagedata) {
		Logger.d("send message to Unity3D, message data=" + messagedata);
		// This check also runs inside Sendunitydata, so a null activity drops the message either
		// way, after the debug line has been written.
		if (UnityPlayer.currentActivity != null) {
			Sendunitydata("OnReceiveGeTuiCid", messagedata);
		}
	}
	public static void Sendunity3dTransmis(String messagedata) {
		Logger.d("send message to Unity3D, message data=" + messagedata);
		if (UnityPlayer.currentActivity != null) {
			Sendunitydata("OnReceiveTransmis", messagedata);
		}
	}
	public static void Sendunity3dInputString(String messagedata) {
		Logger.d("send message to Unity3D, message data=" + messagedata);

			// There is no activity check here; the guard in Sendunitydata still applies.
			Sendunitydata("OnInputString", messagedata);
	}
	public static void Sendunity3dLoginData(String messagedata) {
		Logger.d("send message to Unity3D, message data=" + messagedata);
		Sendunitydata("OnReceiveLoginData", messagedata);
	}
	public static void Sendunity3dHwLoginData(String messagedata) {
		Logger.d("send message to Unity3D, message data=" + messagedata);
		Sendunitydata("OnReceiveHwLoginData", messagedata);
	}
	
	public static void Sendunity3dChangeAccount(String messagedata) {
		// Only the Unity method name is logged here, not the payload.
		Logger.d("send message to Unity3D, OnReceiveChangeAccount");
		Sendunitydata("OnReceiveChangeAccount", messagedata);
	}
	
	public static void Sendunity3dHwChangeAccount(String messagedata) {
		Logger.d("send message to Unity3D, OnReceiveHwChangeAccount:"+messagedata);
		Sendunitydata("OnReceiveHwChangeAccount",messagedata );
	}
	public static void Sendunity3dHwFacebookBind(String messagedata) {
		Logger.d("send message to Unity3D, OnReceiveSendunity3dHwFacebookBind:"+messagedata);
		Sendunitydata("OnReceiveSendunity3dHwFacebookBind",messagedata );
	}
	public static void Sendunity3dHwFacebookUnBind(String messagedata) {
		Logger.d("send message to Unity3D, OnReceiveSendunity3dHwFacebookUnBind:"+messagedata);
		Sendunitydata("OnReceiveSendunity3dHwFacebookUnBind",messagedata );
	}
	public static void Sendunity3dHwFacebookLogin() {
		Logger.d("send message to Unity3D, OnReceiveHwFacebookLoginCallback");
		// This event carries no data: Unity receives an empty string, so the call itself is the
		// signal.
		Sendunitydata("OnReceiveHwFacebookLoginCallback","" );
	}
	// GooglePlay
	 
	 public static void Sendunity3dHwGooglePlayBind(String messagedata) {
	 // The payload is passed to Unity unchanged; the Unity method name differs from the Facebook
	 // variants only in the platform part.
	 Logger.d("send message to Unity3D, OnReceiveSendunity3dHwGooglePlayBind:"+messagedata); Sendunitydata("OnReceiveSendunity3dHwGooglePlayBind",messagedata  ); }
	  
	 public static void Sendunity3dHwGooglePlayUnBind(String messagedata) {
	 Logger.d("send message to Unity3D, OnReceiveSendunity3dHwGooglePlayUnBind:"+messagedata); Sendunitydata("OnReceiveSendunity3dHwGooglePlayUnBind",messagedata  ); }
	  
	 public static void Sendunity3dHwGooglePlayLogin() {
	 // Like the Facebook login callback, this sends an empty string.
	 Logger.d("send message to Unity3D, OnReceiveHwGooglePlayLoginCallback"); Sendunitydata("OnReceiveHwGooglePlayLoginCallback","" ); }
	 
	public static void Sendunity3dHwProductsDetails(String messagedata) {
		Logger.d("send message to Unity3D, OnReceiveHwProductsDetails");
		Sendunitydata("OnReceiveHwProductsDetails", messagedata);
	}
	public static void Sendunity3dOnReceiveHwLoginFailureData(String messagedata) {
		Logger.d("send message to Unity3D, OnReceiveHwGooglePlayLoginCallback:"+messagedata);
		Sendunitydata("OnReceiveHwLoginFailureData", messagedata);
	}
	public static void Sendunity3dSqliveServiceState(String messagedata) {
		// The three service-state senders log only their own name and forward the payload
		// unchanged.
		Logger.d("send message to Unity3D, Sendunity3dSqliveServiceState");
		Sendunitydata("OnReceiveSqliveServiceState", messagedata);
	}
	public static void Sendunity3dStartSqliveServiceState(String messagedata) {
		Logger.d("send message to Unity3D, Sendunity3dStartSqliveServiceState");
		Sendunitydata("OnReceiveStartSqliveServiceState", messagedata);
	}
	public static void Sendunity3dStopSqliveServiceState(String messagedata) {
		Logger.d("send message to Unity3D, Sendunity3dStopSqliveServiceState");
		Sendunitydata("OnReceiveStopSqliveServiceState", messagedata);
	}
	
	public static void Sendunity3dCancelLogin() {
		Logger.d("send message to Unity3D, OnReceiveCancelLogin");
		Sendunitydata("OnReceiveCancelLogin", "");
	}
	
	public static void Sendunity3dNetChange(String messagedata) {
		Logger.d("send message to Unity3D, OnReceiveNetChange");
		Sendunitydata("OnReceiveNetChange", messagedata);
	}
	
	/**
	 * This sends an empty string, like the other parameterless events.
	 */
	public static void Sendunity3dGCMDisable() {
		Logger.d("send message to Unity3D, OnReceiveGCMDisable");
		Sendunitydata("OnReceiveGCMDisable", "");
	}
	
	

	/**
	 * funtionname must match a method on the "GameEnter" object that takes one string. Failures
	 * are never reported to callers, so a misspelled name or a missing object only shows in
	 * Unity-side logs.
	 */
	static void Sendunitydata(String funtionname, String data) {
		try {
			// With no current Unity activity the message is dropped without a log line.
			if (UnityPlayer.currentActivity != null) {
				UnityPlayer.UnitySendMessage("GameEnter", funtionname, data);
			}
		} catch (Exception e) {
			// Only the method name is logged; the exception and payload are discarded.
			Logger.d("send message to Unity3D error:" + funtionname);
		}
	}

}
