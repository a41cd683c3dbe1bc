/*
 * Drives a portrait-only social screen with an avatar header, a left menu and a swappable content
 * area for inviting friends, the reward center, a reward history and, when the server enables it,
 * a gift exchange. onCreate binds the views and then logs in through the presenter. A successful
 * login merges the user data into the shared params bundle, which every later server request
 * receives. Those requests load the page state, the share feeds and the gift flags. Taps and
 * server callbacks then swap the content panel and move the Facebook and LINE share buttons from
 * sharing to claiming a reward to claimed.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.ShareFeed;
import com.lanrato.riversdk.core.facebook.social.model.SocialItem;
import com.lanrato.riversdk.core.facebook.social.presenter.FacebookSocialPresenter;
import com.lanrato.riversdk.core.facebook.social.view.InviteFriendView;
import com.lanrato.riversdk.core.facebook.social.view.MyRewardView;
import com.lanrato.riversdk.core.facebook.social.view.PresentView;
import com.lanrato.riversdk.core.facebook.social.view.RewardCenterView;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemListView;
import com.lanrato.riversdk.core.facebook.social.web.SocialWebRequest;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that acts as the click listener for the header and share buttons and as the item
 * callback for the left menu.
 */
public class FacebookSocialActivity extends BaseActivity implements View.OnClickListener, SocialItemListView.ItemClickCallback {
    /**
     * Intent extra keys: the request bundle sets up the presenter and the web request helper, and
     * the params bundle becomes the shared request parameter store.
     */
    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";

    public static final String TAG = "FacebookSocialActivity";
    /**
     * Tags for the left menu items, also used by showContentView to pick a panel.
     */
    public static final String INVITE_FRIEND = "INVITE_FRIEND";
    public static final String REWARD_CENTER = "REWARD_CENTER";
    public static final String MY_REWARD = "MY_REWARD";
    public static final String PRESENT_GIFT = "PRESENT_GIFT";

    private ImageView mIvClose;
    private ImageView mIvQuestion;
    private ImageView mIvUserAvtar;
    private TextView mTvUsername;
    private TextView mTvInviteInfo;
    private SocialItemListView mLvSocialItem;
    private FrameLayout mFlContentArea;
    private ImageView mIvFBLike;
    private ImageView mIvFBShare;
    private ImageView mIvLineShare;

    // data
    private FacebookSocialPresenter mPresenter;
    /**
     * Page settings from the init response; stays null until handleServerInitCallback, so every
     * action that reads it returns early before then.
     */
    private ShareContent mSocialInfo;
    /**
     * Share feeds for Facebook and LINE, taken from the share-content response.
     */
    private ShareFeed mFBContent;
    private ShareFeed mLineContent;
    private List<SocialItem> mItemViewParams;
    /**
     * Server seconds minus local seconds, also copied into mParamsBundle under "difference".
     */
    private long mDifferenceTime = 0;   //服务器时间与本地时间的差值
    /**
     * Set when the LINE app reports success and read in onResume to report the share once.
     */
    private boolean mLineShareStatus = false;   //当选择line分享时，记录是否分享成功
    /**
     * Holds the intent parameters plus the login result; it is passed to every server call and
     * written by the login and timestamp callbacks.
     */
    private Bundle mParamsBundle;

    private InviteFriendView mInviteView;
    /**
     * The backing lists are handed to the panel views at construction, so they are refilled in
     * place and never replaced.
     */
    private List<Friend> mInviteFriendList = new ArrayList<>();
    private RewardCenterView mRewardCenterView;
    private List<RewardItem> mRewardItemList = new ArrayList<>();
    private MyRewardView mMyRewardView;
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<>();
    private PresentView mPresentView;
    private List<Friend> mPresentFriendList = new ArrayList<>();    //好友有可能为玩家，需要从好友列表中获取头像和真名

    private SocialWebRequest mRequestUtil;

    /**
     * Red-point flags from the server: 1 means gifts can be received or the gift feature exists.
     */
    private int mCanReceive;
    private int mExistFunstion;

    /**
     * Facebook friend id to Facebook friend, rebuilt only when the Facebook friend list loads; it
     * keeps names and avatars after mergeList has swapped mPresentFriendList for the server's
     * entries.
     */
    private HashMap<String, Friend> mPresentFriendMap = new HashMap<>();


    /**
     * Reads both intent bundles, starts the server-time request, then logs in; the requestUtil
     * helper must exist before the timestamp call, and mParamsBundle must be non-null for the
     * callbacks that write into it.
     */
    private void init(Activity activity) {
        Bundle requestBundle = activity.getIntent().getBundleExtra(REQUEST_BUNDLE);
        mParamsBundle = activity.getIntent().getBundleExtra(PARAMS_BUNDLE);

        // server request
        mRequestUtil = new SocialWebRequest(requestBundle);
        // 先与服务器获取时间戳
        requestServerGetTimestamp(activity);
        //presenter
        mPresenter = new FacebookSocialPresenter(requestBundle);

        // Later server calls depend on login succeeding; on error or failure only a toast is shown
        // and the screen stays empty.
        mPresenter.login(this, new ResultCallback3<Bundle>() {
            @Override
            public void onSuccess(int code, Bundle result) {
                // Adds the login fields such as "picture" and "name" to the shared bundle before
                // any dependent request reads them.
                mParamsBundle.putAll(result);
                handleInitCallback();
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);
            }
        });


    }

    /**
     * Fills the header from the login data, then fires three independent requests: page init,
     * share feeds and red-point status.
     */
    private void handleInitCallback() {
        String pictureUrl = mParamsBundle.getString("picture");
        ImageLoader.getInstance(this).displayImage(pictureUrl, mIvUserAvtar);
        mTvUsername.setText(mParamsBundle.getString("name"));

        // The init response later selects the invite panel through handleServerInitCallback.
        requestServerInit(this);
        // server, get facebook & line share content
        requestServerGetShareContent(this);
        requestRedPointStatus(this);

    }

    /**
     * Looks up views by resource name instead of R ids and wires the header and share buttons to
     * onClick; it must run before init so the login callbacks find bound views.
     */
    private void initView() {
        mIvClose = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_close"));
        mIvQuestion = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_question"));
        mIvUserAvtar = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_user_avtar"));
        mIvFBLike = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_fb_like"));
        mTvUsername = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_username"));
        mTvInviteInfo = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_invited_info"));
        mLvSocialItem = (SocialItemListView) findViewById(ResourceUtils.getResourceId(this, "lv_social_item"));
        mIvFBShare = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_facebook_share"));
        mIvLineShare = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_line_share"));
        mFlContentArea = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "fl_content_area"));

        mIvClose.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);
        mIvFBLike.setOnClickListener(this);
        mIvFBShare.setOnClickListener(this);
        mIvLineShare.setOnClickListener(this);
        // Builds the left menu with three fixed items; the gift item may be appended later by
        // showPresentItem.
        initSocialListView();


    }

    private void initSocialListView() {
        //left list
        SocialItem inviteItem = new SocialItem(INVITE_FRIEND, "i1_sdk_fb_social_friends_pic", "i1_sdk_fb_social_invite_friend");
        SocialItem rewardCenterItem = new SocialItem(REWARD_CENTER, "i1_sdk_fb_social_awards_pic", "i1_sdk_fb_social_reward_center");
        SocialItem myRewardItem = new SocialItem(MY_REWARD, "i1_sdk_fb_social_myself_pic", "i1_sdk_fb_social_reward");

        mItemViewParams = new ArrayList<>();
        mItemViewParams.add(inviteItem);
        mItemViewParams.add(rewardCenterItem);
        mItemViewParams.add(myRewardItem);

        mLvSocialItem.init(mItemViewParams);
        mLvSocialItem.setOnItemClickCallback(this);

        // Highlights the invite entry in the menu only; its panel is shown once the init response
        // arrives.
        mLvSocialItem.selectItem(INVITE_FRIEND);
    }

    /**
     * Creates the invite panel once, swaps it into the content area, and reloads invitable friends
     * on every visit.
     */
    private void initInviteView(Activity activity) {
        if (mInviteView == null) {
            // Selections made in the panel come back through onInvite as a list of friend ids.
            mInviteView = new InviteFriendView(activity, mInviteFriendList, new InviteFriendView.OnInviteListener() {
                @Override
                public void onInvite(List<String> ids) {
                    requestFBInvite(activity, ids);

                }
            });
            mInviteView.setTag(REWARD_CENTER);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mInviteView);
        }
        // Runs on every visit, so the friend list is fetched again each time the tab is opened.
        loadInviteFriend(activity);

    }


    /**
     * Called with the reward-center response; needs mSocialInfo for the accepted-invite count used
     * as progress.
     */
    private void initRewardCenter(Activity activity, List<RewardItem> dataList) {
        // Without the init response the panel is not shown at all.
        if (mSocialInfo == null) {
            return;
        }
        // Refills the list shared with the view in place so an existing view sees the new items.
        mRewardItemList.clear();
        mRewardItemList.addAll(dataList);
        if (mRewardCenterView == null) {
            // The accept count is passed in once when the view is first created.
            mRewardCenterView = new RewardCenterView(activity, mSocialInfo.getAcceptNum(), mRewardItemList);
            mRewardCenterView.setTag(REWARD_CENTER);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mRewardCenterView);
        }
        // Re-applies progress each time the panel is shown.
        mRewardCenterView.setProgress();

    }


    /**
     * Shows the reward-history panel at once with its current list, then fetches fresh records
     * that replace its data.
     */
    private void initMyRewardView(Activity activity) {
        if (mMyRewardView == null) {
            mMyRewardView = new MyRewardView(activity, mRewardRecordItemList);
            mMyRewardView.setTag(MY_REWARD);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mMyRewardView);
        }

        requestServerRewardRecord(activity);
    }


    /**
     * Creates the gift panel once; its send and receive actions each post to the server and then
     * refresh friend states.
     */
    private void initPresentView(Activity activity) {
        if (mPresentView == null) {
            mPresentView = new PresentView(activity, mPresentFriendList, new PresentView.PresentListener() {

                @Override
                public void onPresent(List<String> playerIds) {

                    // 赠送礼物
                    requestPresentGift(activity, playerIds);

                }

                @Override
                public void onReceive(List<String> playerIds) {
                    // 接收礼物
                    requestReceiveGift(activity, playerIds);

                }
            });
            mPresentView.setTag(PRESENT_GIFT);
        }

        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mPresentView);
        }

        // The friend list load starts the chain getFriends, requestFriendStatus,
        // handleFriendStatus, mergeList and updateData.
        loadPresentFriends(activity);
    }


    /**
     * 发送facebook邀请，成功后更新邀请页面
     *
     * @param activity 当前activity
     * @param lstIds   被邀请的id
     */
    private void requestFBInvite(Activity activity, List<String> lstIds) {
        // An empty or null selection shows a hint toast and sends nothing.
        if (lstIds == null || lstIds.size() == 0) {
            ToastUtil.toastByResName(activity, "i1_sdk_fb_social_toast_no_choose_friend");
            return;
        }
        // Invite title and message come from the init response, so nothing is sent before it
        // arrives.
        if (mSocialInfo == null) {
            return;
        }

        mPresenter.sendRequest(activity, mSocialInfo.getInviteTitle(), mSocialInfo.getInviteMessage(),
                lstIds, mParamsBundle, new ResultCallback3<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject result) {
                        if (mInviteView != null) {
                            // Passes the invited ids back so the panel can mark them.
                            mInviteView.update(lstIds);
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        ToastUtil.toastByData(activity, errMsg);
                    }

                    @Override
                    public void onFailure(int code, String failureMsg) {
                        ToastUtil.toastByData(activity, failureMsg);

                    }
                });

    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        //数据埋点
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        // Views are matched by identity against the bound fields; other views only get the
        // analytics call.
        if (view.equals(mIvClose)) {
            // 关闭页面
            if (mPresenter != null) {
                mPresenter.finishActivity(FacebookSocialActivity.this);
            }
        } else if (view.equals(mIvQuestion)) {
            if (mPresenter != null && mSocialInfo != null) {
                mPresenter.openFaq(this, mSocialInfo.getNoticeTitle(), mSocialInfo.getNoticeMessage());
            }

        } else if (view.equals(mIvFBLike)) {
            fbLike();

        } else if (view.equals(mIvFBShare)) {
            // facebook分享
            fbShare(this);

        } else if (view.equals(mIvLineShare)) {
            // line分享
            lineShare(this);
        }
    }

    /**
     * Reports the like to the server and opens the fan page in a browser at once, without waiting
     * for the server response.
     */
    private void fbLike() {
        if (mSocialInfo == null) {
            return;
        }
        requestServerLiked(this);
        WebViewUtil.openBrowser(this, mSocialInfo.getFansPage());
    }

    /**
     * Status 1 means a reward is waiting, so the tap claims it with trace code "0"; any other
     * status starts a Facebook share.
     */
    private void fbShare(Activity activity) {
        if (mSocialInfo == null) {
            return;
        }
        if (mSocialInfo.getFacebookShareStatus() == 1) {
            // 可以领取
            requestServerGetReward(activity, "0", "FACEBOOK");

        } else {
            // The presenter's share result string is forwarded as the trace code, and the server's
            // reply turns the button into a claim button.
            mPresenter.share(this, mFBContent, new ResultCallback3<String>() {
                @Override
                public void onSuccess(int code, String result) {
                    // trace code
                    requestServerShared(activity, result, "FACEBOOK");
                }

                @Override
                public void onError(int code, String errMsg) {
                    ToastUtil.toastByData(activity, errMsg);

                }

                @Override
                public void onFailure(int code, String failureMsg) {
                    ToastUtil.toastByData(activity, failureMsg);

                }
            });
        }

    }

    /**
     * Same claim-or-share switch as fbShare, but a LINE share result is only recorded here and
     * reported later from onResume.
     */
    private void lineShare(Activity activity) {
        if (mSocialInfo == null) {
            return;
        }
        if (mSocialInfo.getLineShareStatus() == 1) {
            // 可以领取
            requestServerGetReward(activity, "0", "LINE");
        } else {
            mPresenter.shareToLine(this, mLineContent, new ResultCallback3<Boolean>() {
                @Override
                public void onSuccess(int code, Boolean result) {
                    // The server is not told yet; onResume sends the report when the user comes
                    // back from LINE.
                    mLineShareStatus = true;
                }

                @Override
                public void onError(int code, String errMsg) {
                    ToastUtil.toastByData(activity, errMsg);

                }

                @Override
                public void onFailure(int code, String failureMsg) {
                    // Failure is treated as the LINE app being absent and shows that message
                    // instead of failureMsg.
                    mLineShareStatus = false;
                    ToastUtil.toastByResName(activity, "i1_sdk_fb_social_not_found_line_app");
                }
            });
        }
    }


    /**
     * Fetches invitable friends through the presenter and pushes them into the invite panel.
     */
    private void loadInviteFriend(Activity activity) {
        mPresenter.getInvitableFriends(activity, new ResultCallback3<List<Friend>>() {
            @Override
            public void onSuccess(int code, List<Friend> result) {
                // An empty or null result keeps the previous list and view unchanged.
                if (result != null && result.size() > 0) {
                    mInviteFriendList.clear();
                    mInviteFriendList.addAll(result);
                    // Relies on mInviteView being set, which holds because only initInviteView
                    // starts this load.
                    mInviteView.updateData(result);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);

            }
        });
    }

    /**
     * Fetches the user's friends, indexes them by Facebook id and asks the server for each
     * friend's gift state.
     */
    private void loadPresentFriends(Activity activity) {
        mPresenter.getFriends(activity, new ResultCallback3<List<Friend>>() {
            @Override
            public void onSuccess(int code, List<Friend> result) {
                if (result != null && result.size() > 0) {
                    mPresentFriendList.clear();
                    mPresentFriendList.addAll(result);
                    // The map is rebuilt only here, from the Facebook friend list, never from
                    // server entries.
                    mPresentFriendMap.clear();
                    for (Friend data : mPresentFriendList) {
                        mPresentFriendMap.put(data.getFbId(), data);
                    }
                    // An empty or null friend list stops the chain, so the gift panel keeps its
                    // old data.
                    requestFriendStatus(activity, result);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);
            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);
            }
        });
    }


    /**
     * Parses the friend-state response into Friend entries, fills in names and avatars from the
     * Facebook data, and refreshes the gift panel.
     */
    private void handleFriendStatus(Activity activity, JSONObject result) {
        try {
            JSONArray data = null;
            // Missing counters default to 0.
            int canReceive = result.optInt("can_receive", 0);
            int canSend = result.optInt("can_send", 0);

            data = result.optJSONArray("data");

            List<Friend> serverFriendsList = new ArrayList<>();

            if (data != null) {

                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    Friend item = new Friend();
                    // Each element maps SENDER to the friend id and COLOR to the state; a missing
                    // SENDER gives an empty id, which falls back to the placeholder name in
                    // mergeList.
                    item.setFbId(json.optString("SENDER"));
                    item.setState(json.optInt("COLOR"));
                    serverFriendsList.add(item);
                }
            }
            // 服务器返回的好友与facebook好友列表匹配，补全名字和头像
            mergeList(activity, serverFriendsList);
            // mPresentFriendList now holds the server entries, so the panel shows server order and
            // states with Facebook names.
            mPresentView.updateData(canReceive, canSend, mPresentFriendList);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Completes each server entry with a name and avatar, then makes the server list the new
     * contents of mPresentFriendList.
     */
    private void mergeList(Activity activity, List<Friend> serverFriendsList) {
        for (int i = 0; i < serverFriendsList.size(); i++) {
            Friend data = serverFriendsList.get(i);

            String fbId = data.getFbId();
            boolean isExist = false;
            for (int j = 0; j < mPresentFriendList.size(); j++) {
                Friend facebookFriendData = mPresentFriendList.get(j);
                // First looks for the id in the current list, which after an earlier merge holds
                // the previous server entries with names already filled in.
                if (fbId.equals(facebookFriendData.getFbId())) {
                    data.setName(facebookFriendData.getName());
                    data.setPicture(facebookFriendData.getPicture());
                    isExist = true;
                    break;
                }
            }

            if (isExist) {
                continue;
            }

            // Then falls back to the Facebook map; for example, a friend gone from the last server
            // list but still in the Facebook friend list is found here.
            if (mPresentFriendMap.containsKey(fbId)) {
                Friend facebookFriendData = mPresentFriendMap.get(fbId);
                data.setName(facebookFriendData.getName());
                data.setPicture(facebookFriendData.getPicture());

            } else {

                data.setName(ResourceUtils.getString(activity, "i1_sdk_fb_social_unknown_friend"));
                data.setPicture("drawable://" + ResourceUtils.getDrawableId(activity, "i1_sdk_fb_social_default_avatar"));
            }
        }

        // Done in place because the gift panel holds this same list instance.
        mPresentFriendList.clear();
        mPresentFriendList.addAll(serverFriendsList);
    }

    /**
     * Posts the given friends with the shared params and hands the server's JSON to
     * handleFriendStatus.
     */
    private void requestFriendStatus(Activity activity, List<Friend> result) {
        mRequestUtil.requestFriendsStatus(activity, result, mParamsBundle, new ResultCallback3<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                handleFriendStatus(activity, result);
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);

            }
        });

    }

    /**
     * After a successful send, friend states are requested again using the merged list, which has
     * the server's ids.
     */
    private void requestPresentGift(Activity activity, List<String> playerIds) {
        mRequestUtil.requestServerPresentGift(activity, playerIds, mParamsBundle, new ResultCallback3<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // 成功则再请求一次好友列表状态
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);
            }
        });
    }

    /**
     * Receive works like send: on success the friend states are reloaded so counters and colors
     * update.
     */
    private void requestReceiveGift(Activity activity, List<String> playerIds) {
        mRequestUtil.requestServerReceiveGift(activity, playerIds, mParamsBundle, new ResultCallback3<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                //成功则再请求一次好友列表状态
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);
            }
        });
    }


    //获取服务器时间
    private void requestServerGetTimestamp(Activity activity) {
        // Fetches server time, measured in seconds, so the shared params carry the clock offset
        // for later requests.
        mRequestUtil.requestServerTime(activity, mParamsBundle, new ResultCallback3<Long>() {
            @Override
            public void onSuccess(int code, Long result) {
                long serverTimeStamp = result;
                //获取服务器时间
                long localTimeStamp = System.currentTimeMillis() / 1000;    //本地时间单位为秒
                // Both values are in seconds; for example, a server at 1,000,100 and a device at
                // 1,000,000 gives 100.
                mDifferenceTime = serverTimeStamp - localTimeStamp;
                // Races with the login callback, which also writes to this bundle; the two write
                // different keys.
                mParamsBundle.putLong("difference", mDifferenceTime);

            }

            @Override
            public void onError(int code, String errMsg) {

                ToastUtil.toastByData(activity, errMsg);
            }

            @Override
            public void onFailure(int code, String failureMsg) {

                ToastUtil.toastByData(activity, failureMsg);
            }
        });
    }

    //请求服务器初始化社交页面数据
    private void requestServerInit(Activity activity) {
        // Loads the page settings, such as invite count, share states and texts, that most buttons
        // need before they act.
        mRequestUtil.requestServerSocialInitial(activity, mParamsBundle, new ResultCallback3<ShareContent>() {
            @Override
            public void onSuccess(int code, ShareContent result) {
                handleServerInitCallback(result);

            }

            @Override
            public void onError(int code, String errMsg) {

                ToastUtil.toastByData(activity, errMsg);
            }

            @Override
            public void onFailure(int code, String failureMsg) {

                ToastUtil.toastByData(activity, failureMsg);
            }
        });

    }

    /**
     * Stores the settings, then paints the invite counter and both share buttons before opening
     * the invite panel.
     */
    private void handleServerInitCallback(ShareContent result) {
        mSocialInfo = result;
        // Assumes a non-null result; a null one would throw here.
        setInviteText(mSocialInfo.getAcceptNum());
        updateShareImageView("FACEBOOK", mSocialInfo.getFacebookShareStatus());
        updateShareImageView("LINE", mSocialInfo.getLineShareStatus());
        // This is what first shows a panel, so the content area stays empty until the init
        // response arrives.
        showContentView(INVITE_FRIEND);

    }

    // 填充邀请好友数
    private void setInviteText(int value) {
        // Formats the localized template with the invite count and colors the number opaque red.
        String inviteInfo = String.format(ResourceUtils.getString(this, "i1_sdk_fb_social_invite_string"), value);
        String valueStr = value + "";
        SpannableStringBuilder styledText = new SpannableStringBuilder(inviteInfo);
        // Assumes the number starts at character 6 of the formatted text; for a value of 12,
        // valueStr has length 2 and the span covers characters 6 to 8.
        styledText.setSpan(new ForegroundColorSpan(0xFFFF0000), 6, 6 + valueStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvInviteInfo.setText(styledText);
    }

    private void requestServerGetShareContent(Activity activity) {

        // Expects an array of at least two feeds; a shorter array would throw in the callback.
        mRequestUtil.requestServerShareContent(activity, mParamsBundle, new ResultCallback3<ShareFeed[]>() {
            @Override
            public void onSuccess(int code, ShareFeed[] result) {
                // item 0 对应fb 1 对应line
                mFBContent = result[0];
                mLineContent = result[1];
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);
            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);

            }
        });

    }


    /*--------------------- 服务器交互流程 ---------------------*/

    private void requestServerLiked(Activity activity) {
        // Fire-and-forget report of the fan-page visit; only errors are shown.
        mRequestUtil.requestServerLiked(activity, mParamsBundle, new ResultCallback3<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // no handle result
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);

            }
        });
    }

    /**
     * Reports a completed share; the server echoes a platform code that picks which button becomes
     * a claim button (status 1).
     */
    private void requestServerShared(Activity activity, String traceCode, String platform) {
        mRequestUtil.requestServerShared(activity, traceCode, platform, mParamsBundle, new ResultCallback3<String>() {
            @Override
            public void onSuccess(int code, String result) {
                // update ui
                updateShareImageView(result, 1);
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);

            }
        });
    }

    /**
     * Claims the share reward; the platform code in the reply marks that button claimed (status
     * 2), which also disables it.
     */
    private void requestServerGetReward(Activity activity, String traceCode, String platform) {
        mRequestUtil.requestServerGetReward(activity, traceCode, platform, mParamsBundle, new ResultCallback3<String>() {
            @Override
            public void onSuccess(int code, String result) {
                //update ui
                updateShareImageView(result, 2);

            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);

            }
        });
    }

    /**
     * Gets the gift flags, then decides whether to add the gift menu item and reports the receive
     * flag to the host app.
     */
    private void requestRedPointStatus(Activity activity) {

        mRequestUtil.requestRedPointStatus(activity, mParamsBundle, new ResultCallback3<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                if (result != null) {
                    mCanReceive = result.optInt("can_receive", 0);
                    mExistFunstion = result.optInt("exist_function", 0);
                    // A null result skips this, so neither the menu update nor the host callback
                    // happens.
                    showPresentItem(mExistFunstion, mCanReceive);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);

            }
        });
    }

    /**
     * The reward center panel is built only after its list arrives, unlike the other panels, which
     * show first and load afterwards.
     */
    private void requestServerRewardList(Activity activity) {
        mRequestUtil.requestServerRewardList(activity, mParamsBundle, new ResultCallback3<List<RewardItem>>() {
            @Override
            public void onSuccess(int code, List<RewardItem> dataList) {
                // initRewardCenter returns silently if the init response has not arrived yet.
                initRewardCenter(activity, dataList);
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);

            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);

            }
        });
    }

    /**
     * Replaces the history panel's data with the server records.
     */
    private void requestServerRewardRecord(Activity activity) {
        mRequestUtil.requestServerRewardRecord(activity, mParamsBundle, new ResultCallback3<List<RewardRecordItem>>() {
            @Override
            public void onSuccess(int code, List<RewardRecordItem> dataList) {
                // mMyRewardView exists because only initMyRewardView starts this request.
                mMyRewardView.updateData(dataList);
            }

            @Override
            public void onError(int code, String errMsg) {
                ToastUtil.toastByData(activity, errMsg);
            }

            @Override
            public void onFailure(int code, String failureMsg) {
                ToastUtil.toastByData(activity, failureMsg);
            }
        });
    }

    /*--------------------- 服务器交互流程 end ---------------------*/


    /*-------------------- 左侧按钮功能 ----------------------*/
    private void showContentView(String tag) {
        // Picks a panel by menu tag; an unknown tag does nothing.
        if (INVITE_FRIEND.equals(tag)) {
            initInviteView(this);

        } else if (REWARD_CENTER.equals(tag)) {
            // 请求奖励中心数据
            requestServerRewardList(this);

        } else if (MY_REWARD.equals(tag)) {
            initMyRewardView(this);

        } else if (PRESENT_GIFT.equals(tag)) {
            // 进入赠送礼物页面
            initPresentView(this);
        }
    }

    /**
     * With existFunction 1, appends a fourth menu item, red-dotted when canReceive is 1, and
     * redraws the menu with the whole list.
     */
    private void showPresentItem(int existFunction, int canReceive) {
        if (existFunction == 1) {
            SocialItem presentItem = new SocialItem(PRESENT_GIFT, "i1_sdk_fb_social_present_pic", "i1_sdk_fb_social_present_gift");
            if (canReceive == 1) {
                presentItem.setRedPoint(true);
            }
            // Each call appends another item; it is reached once per successful login through
            // requestRedPointStatus.
            mItemViewParams.add(presentItem);
            mLvSocialItem.update(mItemViewParams);
        }

        // The host app is given canReceive whether or not the gift item was added, if it
        // registered an FB_SOCIAL callback.
        SDKCallback2 callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.FB_SOCIAL);
        if (callback != null) {
            callback.onResult(canReceive, null);
        }
    }


    /**
     * The menu reports the tag of the tapped item, so any tag from initSocialListView or
     * showPresentItem works here.
     */
    @Override
    public void onItemClick(int realPosition, String tag) {
        showContentView(tag);

    }

    /*-------------------- 左侧按钮功能 end ----------------------*/


    private void updateShareImageView(String code, int status) {
        // Stores the new share status in mSocialInfo and swaps the button image: 1 shows the claim
        // image, 2 shows the claimed image and disables clicks.
        ImageView view = null;
        String drawableName = null;
        // The platform code is compared without regard to case; an unknown code leaves view and
        // drawableName null, so nothing changes.
        if ("LINE".equalsIgnoreCase(code)) {
            //更新line share按钮
            view = mIvLineShare;
            // Needs mSocialInfo set by the init response; the status is saved even when it is
            // neither 1 nor 2.
            mSocialInfo.setLineShareStatus(status);
            if (status == 1) {
                drawableName = "i1_sdk_fb_social_line_get_btn";
            } else if (status == 2) {
                // Turning clicks off stops a second claim for a reward already taken.
                view.setClickable(false);
                drawableName = "i1_sdk_fb_social_line_got_btn";
            }
        } else if ("FACEBOOK".equalsIgnoreCase(code)) {
            //更新facebook 分享按钮
            view = mIvFBShare;
            mSocialInfo.setFacebookShareStatus(status);
            if (status == 1) {
                drawableName = "i1_sdk_fb_social_facebook_get_btn";
            } else if (status == 2) {
                view.setClickable(false);
                drawableName = "i1_sdk_fb_social_facebook_got_btn";
            }
        }

        // Statuses other than 1 and 2 record the value but keep the current image.
        if (StringUtils.isNotEmpty(drawableName)) {
            view.setImageResource(ResourceUtils.getDrawableId(this, drawableName));
        }
    }


    /*-------------------- override methods ----------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is resolved by name through ResourceUtils rather than R.layout.
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_main_activity"));

        // Views must be bound before init, since its callbacks write to the header views.
        initView();
        init(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Lets the presenter release whatever it holds for this activity.
            mPresenter.onDestroy(this);
        }
    }


    @Override
    protected void setScreenOrientation(int screenOrientation) {
        // Always passes portrait, whatever orientation was requested.
        super.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);   //该界面只需要竖屏
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            // Every result goes to the presenter, which runs the login and sharing flows.
            mPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //分享line 成功后的回调是在 onResume()
        if (mLineShareStatus) {
            // Clearing the flag first means each successful LINE share is reported once, even
            // across later resumes.
            mLineShareStatus = false;
            // LINE gives no trace code, so an empty string is sent with the "LINE" platform.
            requestServerShared(this, "", "LINE");
        }
    }

}
