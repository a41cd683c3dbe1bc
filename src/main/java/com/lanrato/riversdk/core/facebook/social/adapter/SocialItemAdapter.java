/*
 * Renders a menu of SocialItem entries, each row showing an icon, a label, a selection marker and
 * a red-dot badge. The layout, view ids, colors, icon and label are all resolved by resource name
 * through ResourceUtils. The item therefore holds names, not resource ids. Rows are recycled, but
 * the child views are looked up again on every getView call.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItem;

import java.util.List;

public class SocialItemAdapter extends BaseAdapter {
	public static final String TAG = "SocialItemListAdapter";
	
	private Context context;
	
	private List<SocialItem> items;
	
	public SocialItemAdapter(Context context, List<SocialItem> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SocialItem item = items.get(position);
		// Inflates only when no recycled row is given; a reused row still carries the previous
		// item's colors and visibility.
		if (convertView == null) {
			convertView = View.inflate(context, ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"), null);
		}
		
		FrameLayout itemLayout = (FrameLayout) convertView.findViewById(ResourceUtils.getResourceId(context, "fl_item"));
		ImageView icon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "iv_icon"));
		TextView text = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));
		ImageView selector = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "iv_item_selector"));
		ImageView redPoint = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));
		icon.setImageResource(ResourceUtils.getDrawableId(context, item.getIcon()));
		text.setText(ResourceUtils.getString(context, item.getText()));
		// Both branches set the background, the text color and the selector's visibility. A
		// recycled row therefore never keeps the highlight of the item it showed before.
		if (item.isChecked()) {
			itemLayout.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_fl_fb_content_area_bg")));
			text.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_item_text_checked")));
			selector.setVisibility(View.VISIBLE);
		} else {
			itemLayout.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_white")));
			text.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_item_text_normal")));
			selector.setVisibility(View.INVISIBLE);
		}
		
		// The badge visibility is set both ways for the same reason, so a dot from a recycled row
		// is cleared.
		if (item.isRedPoint()) {
			redPoint.setVisibility(View.VISIBLE);
		} else {
			redPoint.setVisibility(View.INVISIBLE);
		}
		
		// Replaces the view tag with the item's tag string, so the row's item can be identified
		// from the view alone.
		convertView.setTag(item.getTag());
		return convertView;
	}
	
}
