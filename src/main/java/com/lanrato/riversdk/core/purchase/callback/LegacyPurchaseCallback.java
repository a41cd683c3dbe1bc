/*
 * Forwards purchase results to the wrapped callback with their original codes and skips the
 * parent's step-based code mapping. It is built without a PurchaseBuilder, so finishPurchase
 * aborts nothing here.
 */
package com.lanrato.riversdk.core.purchase.callback;

import com.lanrato.riversdk.core.purchase.pur.chain.ActionChain;

import java.util.Map;

@Deprecated
public class LegacyPurchaseCallback extends BasePurchaseCallback {


	public LegacyPurchaseCallback(ActionChain flow,PurchaseCallback callback) {
		super(flow,callback);
	}

	@Override
		public void onCancel() {
		// Unlike the parent, a cancel reaches the inner callback as onCancel, not as onError(-1).
		finishPurchase(-1, "取消", null);
		if (callback != null) {
			callback.onCancel();
		}
	}

	@Override
	public void onError(int code, String msg, Map map) {
		finishPurchase(code, msg, map);
		if (callback != null) {
			callback.onError(code, msg, map);
		}
	}

	@Override
	public void onFailure(int errorCode, String msg) {
		finishPurchase(errorCode, msg, null);
		if (callback != null) {
			callback.onFailure(errorCode, msg);
		}
	}

	@Override
	public void onSuccess(Object msg) {
		if (callback != null) {
			callback.onSuccess(msg);
		}
	}
}
