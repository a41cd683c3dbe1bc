/*
 * Shows a grid of friends with checkboxes and collects the tokens of the chosen ones for an invite
 * callback. The adapter keeps a checked state per position, while inviteFriendsToken mirrors that
 * state as a token list. Checkbox clicks, the select-all toggle and update keep the two in step.
 * The invite button hands the token list to OnInviteListener, while update prunes and updateData
 * replaces the shared friend list that the adapter renders.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendSelectAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteFriendView extends BaseView {

    /**
     * Owned copy of the friends. The adapter is built over this same list, so changes here show
     * after notifyDataSetChanged.
     */
    private List<Friend> mFriendList = new ArrayList<>();
    /**
     * Tokens of the selected friends, in selection order. This list is passed as-is to the
     * listener.
     */
    private List<String> inviteFriendsToken = new ArrayList<>();
    private GridView mGvInviteFriList;
    private TextView mTvFirendsEmpty;
    private Button mInviteButton;
    private FriendSelectAdapter mAdapter;
    private OnInviteListener mListener;
    private CheckedTextView mCheckTextView;
    private Activity mActivity;

    public InviteFriendView(Activity activity, List<Friend> data, OnInviteListener listener) {
        super(activity);
        mActivity = activity;
        // Copies the caller's list, so later edits to it do not alter the grid.
        mFriendList.clear();
        mFriendList.addAll(data);
        mListener = listener;
        initView();
    }

    public void initView() {
        // Inflating with this view as root attaches the layout to it, so the findViewById calls
        // below find the button and the toggle.
        View view = View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_invite_friends_layout"), this);
        mGvInviteFriList = (GridView) view.findViewById(ResourceUtils.getResourceId(mActivity, "gw_invitable_firends"));
        mTvFirendsEmpty = (TextView) view.findViewById(ResourceUtils.getResourceId(mActivity, "tv_firends_empty"));
        // The adapter is created only once, so repeat calls reuse its selection state.
        if (mAdapter == null) {
            mAdapter = new FriendSelectAdapter(mActivity,
                    mFriendList,
                    ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_friends_item_view")) {
                @Override
                public void convert(ViewHolder holder, final Friend friend, final int position) {

                    TextView textView = (TextView) holder.findView(ResourceUtils.getResourceId(mActivity, "tv_friends_name"));
                    ImageView imageView = (ImageView) holder.findView(ResourceUtils.getResourceId(mActivity, "iv_friends_avtar"));
                    ImageLoader loader = ImageLoader.getInstance(mActivity);
                    loader.loadImage(friend.getPicture(), imageView);
                    textView.setText(friend.getName());


                    // The checkbox id doubles as the key for the position tag. The platform
                    // accepts this key because it is an app resource id.
                    final int resId = ResourceUtils.getResourceId(mActivity, "cb_friends_selector");
                    final CheckBox checkBox = (CheckBox) holder.findView(resId);
                    // Rows are recycled, so each row's checked state is restored from the adapter
                    // by position rather than left over from an earlier row.
                    checkBox.setChecked(getIsSelected(position));

                    // 设置相关的参数
                    checkBox.setTag(friend);
                    checkBox.setTag(resId, position);

                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RiverDataMonitor.getInstance().trackViewClick(this, v);

                            // Friend and position come from the tags set in the latest convert, so
                            // a recycled checkbox reports its current row.
                            Friend friend = (Friend) v.getTag();
                            int position = (int) v.getTag(resId);
                            // The checkbox has already toggled when the click arrives, so
                            // isChecked gives the new state.
                            if (checkBox.isChecked()) {
                                updateInvitableFriendsList(true, friend.getToken());
                                setIsSelected(position, true);
                            } else {
                                updateInvitableFriendsList(false, friend.getToken());
                                setIsSelected(position, false);
                            }
                        }
                    });
                }
            };
        }
        mGvInviteFriList.setAdapter(mAdapter);
        // Chooses between the grid and the empty message based on the initial data.
        updateEmptyTips();

        mInviteButton = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btn_social_invite"));
        mCheckTextView = (CheckedTextView) findViewById(ResourceUtils.getResourceId(mActivity, "ctv_select_all"));

        mInviteButton.setOnClickListener(this);
        mCheckTextView.setOnClickListener(this);
    }

    private void updateEmptyTips() {
        if (mFriendList == null || mFriendList.size() == 0) {
            mGvInviteFriList.setVisibility(View.GONE);
            mTvFirendsEmpty.setVisibility(View.VISIBLE);
        } else {
            mGvInviteFriList.setVisibility(View.VISIBLE);
            mTvFirendsEmpty.setVisibility(View.GONE);
        }
    }

    private void invite() {
        // The listener gets this view's own token list, not a copy. With no selection or no
        // listener, a toast is shown instead.
        if (inviteFriendsToken != null && inviteFriendsToken.size() > 0 && mListener != null) {
            mListener.onInvite(inviteFriendsToken);
        } else {
            ToastUtil.toastByResName(mActivity, "i1_sdk_fb_social_toast_no_choose_friend");
        }
    }

    private void updateInvitableFriendsList(boolean isAdd, String token) {
        if (isAdd) {
            inviteFriendsToken.add(token);
        } else {
            // Removes one matching token. A token that was never added leaves the list unchanged.
            inviteFriendsToken.remove(token);
        }
    }

    /**
     * Toggles select-all. Unchecking clears the tokens and the adapter state; checking selects at
     * most the first 50 friends. With 80 friends, positions 0 to 49 are marked and their 50 tokens
     * collected; with 12 friends, all 12 are selected.
     */
    private void checkedAll() {
        inviteFriendsToken.clear();
        if (mCheckTextView.isChecked()) {
            mCheckTextView.setChecked(false);
            inviteFriendsToken.clear();
            mAdapter.clearAllSelectedState();
        } else {
            mCheckTextView.setChecked(true);
            int count = 50;
            if (mFriendList.size() < 50) {
                count = mFriendList.size();
            }
            for (int i = 0; i < count; i++) {
                inviteFriendsToken.add(mFriendList.get(i).getToken());
                mAdapter.setIsSelected(i, true);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 移除指定的好友并清空选择状态
     */
    public void update(List<String> userIds) {
        // Drops every friend whose token matches any of the given ids, scanning the whole list
        // once per id.
        for (String uid : userIds) {
            for (Iterator<Friend> iter = mFriendList.iterator(); iter.hasNext(); ) {
                if (uid.equals(iter.next().getToken())) {
                    iter.remove();
                }
            }
        }

        // Selection is reset because removing friends shifts positions, which the adapter's
        // per-position state would otherwise attribute to the wrong friends.
        inviteFriendsToken.clear();
        mAdapter.clearAllSelectedState();
        mCheckTextView.setChecked(false);

        mAdapter.notifyDataSetChanged();
    }

    public void updateData(List<Friend> friends) {
        // A null or empty list is ignored, so the previous friends stay shown.
        if (friends != null && friends.size() > 0) {
            mFriendList.clear();
            mFriendList.addAll(friends);
            updateEmptyTips();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Dispatches by comparing the clicked view with the button and the toggle. Other views are
        // only tracked.
        if (v.equals(mInviteButton)) {
            invite();
        } else if (v.equals(mCheckTextView)) {
            checkedAll();
        }
    }

    /**
     * Receives the selected friend tokens when the invite button is pressed.
     */
    public interface OnInviteListener {
        void onInvite(List<String> userIds);
    }
}
