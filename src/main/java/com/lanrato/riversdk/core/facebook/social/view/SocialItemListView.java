/*
 * Lists social menu entries and marks as checked the entry whose tag was last selected. init binds
 * the caller's list to a new adapter and registers this view for item clicks. A click on an
 * unchecked row marks it checked and unmarks the rest, then tells the ItemClickCallback the
 * position and tag. hideItem removes an entry by tag, update swaps in a new list and adapter, and
 * setRedPointState hides the red dot of a row found by its view tag.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.SocialItemAdapter;
import com.lanrato.riversdk.core.facebook.social.model.SocialItem;

import java.util.ArrayList;
import java.util.List;

public class SocialItemListView extends ListView implements AdapterView.OnItemClickListener {

    public static final String TAG = "SocialItemListView";

    private List<SocialItem> mViewParamsList = new ArrayList<>();

    private SocialItemAdapter mAdapter;

    private ItemClickCallback mOnItemClickCallback;

    public SocialItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialItemListView(Context context) {
        super(context);
    }

    public interface ItemClickCallback {

        void onItemClick(int position, String tag);
    }

    public void hideItem(String tag) {
        // Empty tags do nothing. Only the first entry with a matching tag is removed, and the loop
        // breaks right after the removal so the for-each does not go on over the list it just
        // changed.
        if (StringUtils.isNotEmpty(tag)) {
            for (SocialItem item : mViewParamsList) {
                if (tag.equals(item.getTag())) {
                    mViewParamsList.remove(item);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void init(List<SocialItem> itemParamsList) {
        // The caller's list is kept by reference, so selectItem and hideItem change the caller's
        // entries and list.
        mViewParamsList = itemParamsList;
        mAdapter = new SocialItemAdapter(getContext(), mViewParamsList);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Without a callback a click changes nothing, not even the selection. A row that is
        // already checked returns early, so clicking the current entry again never fires the
        // callback.
        if (mViewParamsList != null && mViewParamsList.size() >= position && mOnItemClickCallback != null) {
            SocialItem itemParams = mViewParamsList.get(position);
            if (itemParams.isChecked()) {
                return;
            }

            // 先修改被点击地方的显示状态，再通知子View显示
            selectItem(itemParams.getTag());
            mOnItemClickCallback.onItemClick(position, itemParams.getTag());
        }
    }

    public void selectItem(String tag) {
        for (int i = 0; i < mViewParamsList.size(); i++) {
            SocialItem item = mViewParamsList.get(i);
            // Each entry is checked only if its tag equals the given one; e.g. with tags a, b, c,
            // selecting b leaves only b checked, and an unknown tag unchecks all of them.
            if (tag.equals(item.getTag())) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickCallback(ItemClickCallback onItemClickCallback) {
        mOnItemClickCallback = onItemClickCallback;
    }

    public void setRedPointState(String tag) {
        if (StringUtils.isNotEmpty(tag)) {
            // Only a row attached to the list and carrying that view tag is found; this method
            // only ever hides the dot, never shows it.
            View tagItem = findViewWithTag(tag);
            if (tagItem instanceof ViewGroup) {
                View redPointView = tagItem
                        .findViewById(ResourceUtils.getResourceId(getContext(), "iv_red_point"));
                ((ImageView) redPointView).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void update(List<SocialItem> socialList) {
        // The click listener set in init stays on the list view across the new adapter; this
        // method does not set one.
        mViewParamsList = socialList;
        mAdapter = new SocialItemAdapter(getContext(), mViewParamsList);
        setAdapter(mAdapter);
    }
}
