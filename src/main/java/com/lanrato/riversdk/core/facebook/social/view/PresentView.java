/*
 * Shows the in-game friends in a grid with a gift state icon per friend, plus a receive progress
 * bar and two buttons for sending and claiming gifts. The owner supplies the friend list and a
 * PresentListener, then pushes the remaining send and receive counts through setProgress or
 * updateData. Those counts set the button backgrounds and the progress text, and they cap how many
 * friend ids a click hands to the listener. A button click first checks that its count is nonzero,
 * then collects ids by friend state in list order; if the count is zero it shows a toast instead.
 * Until setProgress is called both counts are 0, so both buttons start with the disabled
 * background.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendSelectAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品系统
 */
public class PresentView extends BaseView {

    private Context mContext;
    private GridView mGvFriends;
    /**
     * Holds a copy of the caller's friends; updateData refills it in place, and it is the list the
     * adapter was built with.
     */
    private List<Friend> mInGameFriendsList = new ArrayList<>();
    private FriendSelectAdapter mAdapter;
    private Button mPresentBtn; // 送礼按钮
    private Button mReceiveBtn; // 领取按钮

    /**
     * Fixed total used to turn a remaining receive count into claimed/total, e.g. 3 left shows
     * "7/10" and a bar progress of 7.
     */
    private int mMaxReceive = 10; // 最大接收次数
    private int mResidueReceive = 0; // 领取的剩余次数
    private int mResidueSend = 0; // 赠送的剩余次数

    private ProgressBar mPbReceiveProgress;
    private TextView mTvReceiveProgress;
    private PresentListener mListener;

    private TextView mTvFirendsEmpty;

    public interface PresentListener {
        void onPresent(List<String> onPresentList); // 赠送

        void onReceive(List<String> onReceiveList); // 领取
    }

    public PresentView(Context context, List<Friend> inGameFriendsList, PresentListener listener) {
        super(context);
        mContext = context;
        mInGameFriendsList.clear();
        mInGameFriendsList.addAll(inGameFriendsList);
        mListener = listener;

        initView();
    }

    /**
     * 根据可领取或可赠送标识获取发送或接收礼品好友列表
     *
     * @param status 0：接收 1：发送
     * @return 好友id列表，数量不超过剩余次数
     */
    private List<String> getFriendListFromStatus(int status) {
        List<String> onReceiveList = new ArrayList<>();
        int friendsSize = mInGameFriendsList.size();
        // Picks the count that caps the result: the receive count for status 0, the send count for
        // status 1.
        int residueReceive = mResidueReceive;
        if (status == 1) {
            residueReceive = mResidueSend;
        }
        if (friendsSize == 0) {
            return onReceiveList;
        }

        for (int i = 0; i < friendsSize; i++) {
            Friend friend = mInGameFriendsList.get(i);
            // The cap is checked before each friend, so at most that many ids come back, and a cap
            // of 0 or below gives an empty list. Example with a send count of 2 and states [3, 1,
            // 2, 3]: the first and third friends are added, then the loop stops before the fourth.
            if (onReceiveList.size() >= residueReceive) {
                break;
            }

            int state = friend.getState();
            // Sending accepts states 3 and 2 and receiving accepts 1 and 2, so a friend in state 2
            // can be picked by either button; other states are never picked.
            if (status == 1) {
                if (3 == state || 2 == state) {
                    onReceiveList.add(friend.getFbId());
                }
            } else {
                if (1 == state || 2 == state) {
                    onReceiveList.add(friend.getFbId());
                }
            }
        }

        return onReceiveList;
    }

    /**
     * 返回是否还有可领取或可送礼的剩余次数
     *
     * @param status 0：接收 1：发送
     * @return true, 表示可送或可领，false表示不可赠送或领取
     */
    private boolean judgeStatus(int status) {
        boolean isSendable = false;
        int residueReceive = mResidueReceive;
        if (status == 1) {
            residueReceive = mResidueSend;
        }
        // Any nonzero count means available, including a negative one, for which
        // getFriendListFromStatus then returns an empty list.
        if (0 != residueReceive) {
            isSendable = true;
        }

        return isSendable;
    }

    private void setFriendViewFromState(int state, ImageView iv_state) {
        if (iv_state == null) {
            return;
        }
        //3为可以送，2为可以领，1为可以领，其余为不可用
        switch (state) {
            case 1:
            case 2:
                iv_state.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_receivable"));
                break;
            case 3:
                iv_state.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_sendable"));
                break;
            default:
                iv_state.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_invaild"));
                break;
        }
    }

    private void setButtonStatus(boolean isClicked, Button button) {
        if (button == null) {
            return;
        }

        // Only the background changes; the button stays clickable, and present or receive re-check
        // the count on click.
        if (isClicked) {
            button.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_btn"));
        } else {
            button.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_btn_disable"));
        }
    }

    private void initView() {
        // Inflating with this as root attaches the layout to this view, so the later findViewById
        // calls on this also find the buttons and progress views.
        View presentView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_present_friends_layout"), this);
        mGvFriends = presentView.findViewById(ResourceUtils.getResourceId(mContext, "gv_sendable_firends"));
        mTvFirendsEmpty = presentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_firends_empty"));
        if (mAdapter == null) {
            int layoutId = ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_friends_item_view");
            mAdapter = new FriendSelectAdapter(mContext, mInGameFriendsList, layoutId) {
                @Override
                public void convert(ViewHolder holder, Friend t, int position) {
                    TextView firendsName = (TextView) holder.findView(ResourceUtils.getResourceId(context, "tv_friends_name"));
                    firendsName.setText(t.getName());
                    ImageView firendsPic = (ImageView) holder.findView(
                            ResourceUtils.getResourceId(context, "iv_friends_avtar"));
                    ImageLoader.getInstance(context).displayImage(t.getPicture(), firendsPic);
                    CheckBox selectCheckBox = (CheckBox) holder.findView(
                            ResourceUtils.getResourceId(context, "cb_friends_selector"));
                    selectCheckBox.setVisibility(View.GONE);  // 送礼界面，没有复选框，因此隐藏之
                    ImageView iv_state = (ImageView) holder
                            .findView(ResourceUtils.getResourceId(context, "iv_friends_state"));
                    iv_state.setVisibility(View.VISIBLE); //送礼界面，显示好友状态
                    // The icon is chosen from the friend's state each time a cell is bound, so
                    // notifyDataSetChanged after a state change refreshes it.
                    setFriendViewFromState(t.getState(), iv_state);
                }
            };
        }
        mGvFriends.setAdapter(mAdapter);
        updateEmptyTips();

        mPresentBtn = (Button) findViewById(ResourceUtils.getResourceId(mContext, "btn_social_present_gift"));
        mReceiveBtn = (Button) findViewById(ResourceUtils.getResourceId(mContext, "btn_social_receive_gift"));
        mPresentBtn.setOnClickListener(this);
        mReceiveBtn.setOnClickListener(this);

        mPbReceiveProgress = (ProgressBar) findViewById(ResourceUtils.getResourceId(mContext, "pb_receive_progress"));
        mTvReceiveProgress = (TextView) findViewById(ResourceUtils.getResourceId(mContext, "tv_receive_progress"));
        // Runs after the progress views are found, because setProgress skips the UI while they are
        // null; both counts are still 0 here.
        setProgress(mResidueReceive, mResidueSend);
    }

    /**
     * 更新界面提示信息，主要更新无好友或者显示好友界面
     */
    private void updateEmptyTips() {
        // An empty list hides the grid and shows the empty-friends text in its place.
        if (mInGameFriendsList == null || mInGameFriendsList.size() == 0) {
            mGvFriends.setVisibility(GONE);
            mTvFirendsEmpty.setVisibility(VISIBLE);
        } else {
            mGvFriends.setVisibility(VISIBLE);
            mTvFirendsEmpty.setVisibility(GONE);
        }
    }

    private void present() {
        boolean isPresent = judgeStatus(1);
        if (isPresent) {
            // With no listener a click does nothing, even when the count is nonzero; status 1
            // selects the send count and the send-eligible states.
            if (mListener != null) {
                List<String> presetList = getFriendListFromStatus(1);
                mListener.onPresent(presetList);
            }
        } else {
            ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_send_gift");
        }
    }

    private void receive() {
        // Mirrors present() with status 0: the receive count, the receivable states and its own
        // toast.
        boolean isReceive = judgeStatus(0);
        if (isReceive) {
            if (mListener != null) {
                List<String> receiveList = getFriendListFromStatus(0);
                mListener.onReceive(receiveList);
            }
        } else {
            ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_receive_gift");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click routed here is reported to the monitor before dispatch, even one that
        // matches neither button.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mReceiveBtn)) {
            receive();
        } else if (v.equals(mPresentBtn)) {
            present();
        }
    }

    /**
     * 设置领取礼品和赠送礼品进度
     *
     * @param residueReceive 领取的剩余次数
     * @param residueSend    赠送的剩余次数
     */
    public void setProgress(int residueReceive, int residueSend) {
        // The counts are stored even when the views are not found yet, so later clicks still use
        // them.
        mResidueReceive = residueReceive;
        mResidueSend = residueSend;
        if (mPbReceiveProgress != null && mTvReceiveProgress != null) {
            // The bar and text show claimed rather than remaining, e.g. a total of 10 and 4
            // remaining give 6 and "6/10"; the send count only affects the present button.
            mPbReceiveProgress.setProgress(mMaxReceive - residueReceive);
            String progressTvStr = (mMaxReceive - mResidueReceive) + "/" + mMaxReceive;
            mTvReceiveProgress.setText(progressTvStr);

            setButtonStatus(judgeStatus(0), mReceiveBtn);
            setButtonStatus(judgeStatus(1), mPresentBtn);
        }
    }

    public void updateData(int residueReceive, int residueSend, List<Friend> friendList) {
        setProgress(residueReceive, residueSend);
        // A null or empty list is ignored and the previous friends stay shown, while the counts
        // above are applied regardless, so the list cannot be cleared to empty here.
        if (friendList != null && friendList.size() > 0) {
            mInGameFriendsList.clear();
            mInGameFriendsList.addAll(friendList);
            updateEmptyTips();
            mAdapter.notifyDataSetChanged();
        }
    }

}
