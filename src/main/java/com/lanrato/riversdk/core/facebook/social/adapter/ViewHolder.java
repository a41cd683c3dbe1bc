/*
 * Pairs an inflated row view with a cache of its child views. The holder stores itself as the
 * view's tag, so getOrCreate can recover it from a recycled row instead of inflating again.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
	private String tag;
	
	private SparseArray<View> views;
	private View itemView;
	
	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		views = new SparseArray<View>();
		itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		itemView.setTag(this);
	}
	
	/**
	 * A non-null convertView must be one this class built, because its tag is cast straight to
	 * ViewHolder.
	 */
	public static ViewHolder getOrCreate(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		return (ViewHolder) convertView.getTag();
	}
	
	public String getTag() {
		return tag;
	}
	
	/**
	 * Each id is searched once per row and later calls return the cached view. A null result is
	 * stored too, and is searched again on the next call. The cast is unchecked, so a wrong T
	 * fails where the caller assigns it.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		
		return (T) view;
	}
	
	public View getItemView() {
		return itemView;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
}
