/*
 * A short top-centred toast whose layout and message view are found by resource name when it is
 * built. showMessage fills in the text and shows it only when the message is non-empty and the
 * context is an Activity that CommonUtils still counts as valid.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * @描述:自定义的Toast
 */
public class MessageToast extends Toast{
	private Context context;
	private View view;
	private TextView messageView;
	
	public MessageToast(Context context, String layoutName, String messageViewName){
		super(context);
		this.context = context;
		inflateLayout(layoutName, messageViewName);
	}
	
	private void inflateLayout(String layoutName, String messageViewName){
		LayoutInflater inflate = LayoutInflater.from(context);
		view = inflate.inflate(ResourceUtils.getLayoutId(context, layoutName), null);
		
		messageView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, messageViewName));
		// TextView.setWidth takes pixels, so the message area is a fixed 500 px wide whatever the
		// screen density.
		messageView.setWidth(500);
		
		setView(view);
		setDuration(MessageToast.LENGTH_SHORT);
		setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Callers should use this instead of show(), because it sets the text and applies the
	 * empty-message and Activity checks before calling super.show().
	 */
	public void showMessage(String message){
		if ( StringUtils.isEmpty(message) ){
			return;
		}
		
		// 仅在Activity有效时显示
		if (messageView == null || !(context instanceof Activity) || !CommonUtils.isValidActivity((Activity)context)){
			return;
		}
		
		messageView.setText(message);
		super.show();
	}
}
