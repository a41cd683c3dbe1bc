/*
 * Keeps a selected flag for each row of a friend list on top of ListAdapter. The flags are keyed
 * by row position, not by friend, so they stay with positions if the list changes.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;

import com.lanrato.riversdk.core.facebook.social.model.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FriendSelectAdapter extends ListAdapter<Friend> {
	/**
	 * Positions missing from the map read as unselected; an entry appears only after
	 * setIsSelected.
	 */
	private Map<Integer, Boolean> selectedStates = null;
	
	public FriendSelectAdapter(Context context, List<Friend> datas, int layoutId) {
		super(context, datas, layoutId);
		selectedStates = new HashMap<Integer, Boolean>();
	}
	
	/**
	 * Resets only positions that already have an entry, then redraws the list.
	 */
	public void clearAllSelectedState() {
		for (Map.Entry<Integer, Boolean> states : selectedStates.entrySet()) {
			states.setValue(false);
		}
		notifyDataSetChanged();
	}
	
	public boolean getIsSelected(int position) {
		Object valueObj = selectedStates.get(position);
		return null != valueObj ? (Boolean)valueObj : false;
	}
	
	/**
	 * Does not redraw the list; call notifyDataSetChanged afterwards.
	 */
	public void setIsSelected(int position, boolean b) {
		selectedStates.put(position, b);
	}
}
