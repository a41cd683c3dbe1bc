/*
 * Generic BaseAdapter that shows each item in one row layout. getView gets a ViewHolder for the
 * row, reused or newly inflated, and passes it with the item and position to the subclass's
 * convert, which fills in the views. The data list is kept by reference, so changes made to it
 * show after the next refresh.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter {
	protected final int layoutId;
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> datas;
	
	public ListAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.layoutId = layoutId;
	}
	
	private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		return ViewHolder.getOrCreate(context, convertView, parent, layoutId, position);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}
	
	public List<T> getDatas() {
		return datas;
	}
	
	@Override
	public T getItem(int position) {
		return datas.get(position);
	}
	
	/**
	 * The row position serves as its id, so ids change when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = getViewHolder(position, convertView, parent);
		convert(holder, getItem(position), position);
		return holder.getItemView();
	}
	
	/**
	 * Swaps the list without notifyDataSetChanged, so callers refresh the list themselves.
	 */
	public void setDatas(List<T> datas) {
		this.datas = datas;
	}
	
	/**
	 * Runs for every row shown, recycled or new, so it must set every view property it uses.
	 */
	public abstract void convert(ViewHolder holder, T item, int position);
}
