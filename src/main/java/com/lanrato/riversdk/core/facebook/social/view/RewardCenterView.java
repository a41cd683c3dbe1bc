/*
 * Shows reward tiers in a grid, each with its name, its target text and icons for the claimable
 * and claimed states. Above the grid, a dot progress bar is driven by the number of accepted
 * invites. The constructor copies the reward list, derives the bar's target counts from it and
 * builds the grid; setProgress must then be called to push the invite count and the targets into
 * the DotProgressBar. updateData refreshes only the grid cells, and the targets and invite count
 * stay as the constructor set them.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.ListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取奖励显示列表
 */
public class RewardCenterView extends BaseView implements AdapterView.OnItemClickListener {

    private Context mContext;
    private GridView mRewardsView;

    private ListAdapter<RewardItem> mAdapter;
    private int mAcceptNum = 0; // 已经领取的邀请好友数量
    /**
     * Target count of each reward in list order, as doubles for setAwardNumList; e.g. targets 1,
     * 3, 5 become 1.0, 3.0, 5.0.
     */
    private List<Double> mDataList = new ArrayList<Double>();
    private List<RewardItem> mRewardList = new ArrayList<>();
    private View mRewardCenterArea;

    public RewardCenterView(Context context, int acceptNum, List<RewardItem> rewardList) {
        super(context);

        mContext = context;
        mAcceptNum = acceptNum;
        mRewardList.clear();
        mRewardList.addAll(rewardList);

        initDoubleList();
        initView();
    }

    /**
     * 初始化奖励项数目列表
     */
    private void initDoubleList() {
        // Rebuilt from scratch so there is one entry per reward; only the constructor calls this.
        mDataList.clear();
        for (RewardItem params : mRewardList) {
            mDataList.add((double) params.getTargetCount());
        }
    }

    private void initView() {
        mRewardCenterArea = View.inflate(mContext,
                ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_center_layout"), this);
        mRewardsView = (GridView) mRewardCenterArea
                .findViewById(ResourceUtils.getResourceId(mContext, "gw_rewards"));

        mAdapter = new ListAdapter<RewardItem>(mContext, mRewardList,
                ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_reward_item_view")) {

            @Override
            public void convert(ViewHolder holder, RewardItem t, int index) {
                TextView tvRewardContent = (TextView) holder.findView(
                        ResourceUtils.getResourceId(context, "tv_reward_content"));
                TextView tvTargetContent = (TextView) holder.findView(
                        ResourceUtils.getResourceId(context, "tv_target_content"));
                ImageView ivChecked = (ImageView) holder
                        .findView(ResourceUtils.getResourceId(context, "iv_reward_checked"));
                ImageView ivGot = (ImageView) holder.findView(ResourceUtils.getResourceId(context, "iv_reward_got"));

                // Every whitespace character becomes a line break so each word gets its own line,
                // e.g. "100 Gold" shows as "100" over "Gold".
                tvRewardContent.setText(t.getName().replaceAll("\\s", "\n"));
                tvTargetContent.setText(t.getRewardText().replaceAll("\\s", "\n"));
                // Locked hides both icons, claimable shows only the check, and claimed shows both;
                // any other state leaves both icons unchanged.
                switch (t.getRewardState()) {
                    case RewardItem.RewardState.STATE_LOCKED:
                        ivChecked.setVisibility(View.GONE);
                        ivGot.setVisibility(View.GONE);
                        break;
                    case RewardItem.RewardState.STATE_CLAIMABLE:
                        ivChecked.setVisibility(View.VISIBLE);
                        ivGot.setVisibility(View.GONE);
                        break;
                    case RewardItem.RewardState.STATE_CLAIMED:
                        ivChecked.setVisibility(View.VISIBLE);
                        ivGot.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };

        mRewardsView.setAdapter(mAdapter);
        mRewardsView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        RewardItem rewardParams = mRewardList.get(position);
    }

    /**
     * 设置中奖项目状态与奖励条件
     */
    public void setProgress() {
        // The bar is looked up on each call, so this works only after initView has inflated the
        // layout; invalidate redraws it with the new values.
        DotProgressBar pbProgressBar = (DotProgressBar) mRewardCenterArea
                .findViewById(ResourceUtils.getResourceId(mContext, "progressbar_dot"));

        pbProgressBar.setCurrentInvitedNum(mAcceptNum);
        pbProgressBar.setAwardNumList(mDataList);
        pbProgressBar.invalidate();
    }

    public void updateData(List<RewardItem> dataList) {
        // Null or empty input is ignored; the list is refilled in place, and only the grid is
        // notified, not the dot bar.
        if (dataList != null && dataList.size() > 0) {
            mRewardList.clear();
            mRewardList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
    }

}
