/*
 * Sits between a purchase action chain and the caller's PurchaseCallback. It translates failure
 * codes according to the chain step that was running, and it aborts the PurchaseBuilder when a
 * purchase ends. Cancel, error and failure go through mapErrorCode, which reads the chain's
 * current index and picks a code for the last action reached. finishPurchase then aborts the
 * builder, and the inner callback receives the mapped code. Success aborts the builder directly
 * and forwards the result unchanged.
 */
package com.lanrato.riversdk.core.purchase.callback;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ClassInstantiator;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BasePurchaseCallback implements PurchaseCallback {

	protected PurchaseBuilder purchaseHandler;
	protected ActionChain flow;
	protected PurchaseCallback callback;

	public BasePurchaseCallback(PurchaseBuilder handler,ActionChain flow,PurchaseCallback callback) {
		this.purchaseHandler = handler;
		this.flow = flow;
		this.callback = callback;
	}

	public BasePurchaseCallback(ActionChain flow,PurchaseCallback callback) {
		this.flow = flow;
		this.callback = callback;
	}


	/**
	 * 按当前执行到的动作转换错误码
	 */
	private int mapErrorCode(int errorCode, boolean hasUnknown) {
		// The code is kept as is when there is no chain, when index is 0 (no action reached), when
		// index is past the end, or when the code is already in 20000–20060. index-1 is the last
		// action reached; for example, index 2 with actions[1] "ConsumeAction" gives 20040.
		if (flow == null || flow.index <= 0 || flow.index > flow.actions.size() || (20000 <= errorCode && errorCode <= 20060)) {
			return errorCode;
		}
		return stepErrorCode(flow.actions.get(flow.index - 1).actionName, hasUnknown, errorCode);
	}

	/**
	 * 动作对应的错误码，没有对应的动作时返回 errorCode
	 */
	public static int stepErrorCode(String actionName, boolean hasUnknown, int errorCode) {
		// Example: "DeliverAction" returns 20050 when hasUnknown is set and 20051 otherwise. An
		// unlisted action name returns errorCode unchanged. A null name throws, because switch on
		// a String dereferences it.
		switch (actionName) {
			case "AcknowledgeAction":
				return 20045;
			case "InAppPurchaseAction":
			case "SubsPurchaseAction":
				return 20030;
			case "GetOrderIdAction":
			case "GetOrderIdAsyncAction":
				return hasUnknown ? 20020 : 20021;
			case "DeliverAction":
			case "DeliverAsyncAction":
				return hasUnknown ? 20050 : 20051;
			case "ConsumeAction":
				return 20040;
			case "QueryAction":
			case "SubsQueryAction":
				return 20010;
			case "SubsAckListAction":
				return 20046;
			case "InitAction":
			case "SubsInitAction":
				return 20000;
			case "ConsumeListAction":
				return 20041;
		}

		return errorCode;
	}

	@Override
	public void onCancel() {
		// The mapped code is used only for finishPurchase and the "EXT_MSG" entry. The inner
		// callback's onError still receives -1.
		int errorCode = mapErrorCode(-1, false);
		finishPurchase(errorCode, "取消", null);
		if (callback != null) {
			Map<String, Object> error = new HashMap<>();
			error.put("EXT_MSG", errorCode);
			callback.onError(-1, "Recharge canceled", error);
		}
	}

	@Override
	public void onError(int code, String msg, Map map) {
		// hasUnknown is true when the message contains "10001". For example, such a message during
		// GetOrderIdAction maps to 20020 instead of 20021.
		int errorCode = mapErrorCode(code, msg != null && msg.contains(String.valueOf(10001)));
		finishPurchase(errorCode, msg, map);
		if (callback != null) {
			callback.onError(errorCode, msg, map);
		}
	}

	@Override
	public void onFailure(int code, String msg) {
		int errorCode = mapErrorCode(code, msg != null && msg.contains(String.valueOf(10001)));
		finishPurchase(errorCode, msg, null);
		if (callback != null) {
			callback.onFailure(errorCode, msg);
		}
	}

	@Override
	public void onSuccess(Object msg) {
		// Success aborts the builder without calling finishPurchase, so a subclass override of
		// finishPurchase does not run on success.
		if (purchaseHandler != null) {
			purchaseHandler.abort();
		}
		if (callback != null) {
			callback.onSuccess(msg);
		}
	}

	/**
	 * Hook run before the inner callback on every failure path. The base version ignores the code,
	 * message and map and only aborts the builder, if one was given.
	 */
	protected void finishPurchase(int code, String msg, Map map) {
		if (purchaseHandler != null) {
			purchaseHandler.abort();
		}
	}

	/**
	 * 追加错误描述
	 */
	@Deprecated
	private String appendExtMsg(String errorMsg, Map map) {
		// Example: "fail" with an ext_msg of "timeout" becomes "fail-timeout". An empty or
		// identical ext_msg leaves the message unchanged.
		if (map != null && map.containsKey("ext_msg")) {
			String extMsg = map.get("ext_msg") == null ? "" : map.get("ext_msg").toString();
			if (!TextUtils.isEmpty(extMsg) && !extMsg.equals(errorMsg)) {
				errorMsg = errorMsg + "-" + extMsg;
			}
		}
		return errorMsg;
	}

	@Deprecated
	private final void reportPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform result, int code, String msg) {
		try {
			String classPath = "com.lanrato.riversdk.core.monitor.RiverDataMonitor";
			Class<?> clazz = Class.forName(classPath);
			try {
				Method methodGetInstance = clazz.getDeclaredMethod("getInstance");
				ClassInstantiator.setAccessible(methodGetInstance);
				try {
					Object objInstance = methodGetInstance.invoke(null);

					Method methodTrackPurchaseFailed = clazz.getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class, PlatformInfo.Platform.class, int.class, String.class);
					ClassInstantiator.setAccessible(methodTrackPurchaseFailed);
					methodTrackPurchaseFailed.invoke(objInstance, info, result, code, msg);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
