/*
 * Lists the user's reward records, one row per record, showing date, name, reward type and state
 * text. The adapter renders mRewardRecordItemList directly, so updateData refills that list and
 * notifies the adapter. Tapping a row whose reward type is 2 copies its state text to the
 * clipboard and shows a toast. Tapping any other row does nothing.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.ListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;
import java.util.List;

public class MyRewardView extends BaseView {
    private Context mContext;

    private ListView mRewardsView; // 领奖记录

    /**
     * Backing list shared with the adapter. It is refilled in place rather than replaced, so the
     * adapter keeps seeing it.
     */
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<>();

    private ListAdapter<RewardRecordItem> mAdapter;

    public MyRewardView(Context context, List<RewardRecordItem> data) {
        super(context);
        this.mContext = context;
        mRewardRecordItemList.clear();
        // Copies the given records, so later edits to the caller's list do not reach the view.
        mRewardRecordItemList.addAll(data);
        initView();
    }

    public void initView() {
        // Inflated into this view, so the list view becomes a child of it.
        View view = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_myself_layout"), this);
        mRewardsView = (ListView) view.findViewById(ResourceUtils.getResourceId(mContext, "lv_my_rewards"));
        mAdapter = new ListAdapter<RewardRecordItem>(mContext, mRewardRecordItemList,
                ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_myreward_item_view")) {

            @Override
            public void convert(ViewHolder holder, final RewardRecordItem rewardItem, int position) {
                ((TextView) holder.findView(ResourceUtils.getResourceId(mContext, "tv_time")))
                        .setText(rewardItem.getDate());

                ((TextView) holder.findView(ResourceUtils.getResourceId(mContext, "tv_name")))
                        .setText(rewardItem.getName());

                ((TextView) holder.findView(ResourceUtils.getResourceId(mContext, "tv_gottype")))
                        .setText(rewardItem.getRewardTypeDisplay());

                ((TextView) holder.findView(ResourceUtils.getResourceId(mContext, "tv_status")))
                        .setText(rewardItem.getStateDisplay());
            }
        };
        mRewardsView.setAdapter(mAdapter);

        mRewardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the backing list directly.
                RewardRecordItem rewardRecordItem = mRewardRecordItemList.get(position);
                // 复制序列号到剪贴板
                if (rewardRecordItem.getRewardType() == 2) {
                    // For these records, the state display text is what gets copied.
                    String parseKey = rewardRecordItem.getStateDisplay();
                    CommonUtils.copyToClipboard(mContext, parseKey);
                    ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_copy_serial_num_success");
                }
            }
        });
    }

    /**
     * Clears and refills the shared list, then notifies the adapter, so the rows match the new
     * records. A null argument makes addAll throw.
     */
    public void updateData(List<RewardRecordItem> rewardRecordItems) {
        if (mRewardRecordItemList != null) {
            mRewardRecordItemList.clear();
            mRewardRecordItemList.addAll(rewardRecordItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Row taps go through the item listener; this method only records the click for
        // monitoring.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
    }

}
