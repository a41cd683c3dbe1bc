/*
 * Draws one social menu entry from a SocialItem: an icon and a text looked up by resource name, a
 * selected marker and a red dot for new messages. The constructor sets everything from the item
 * once. Afterwards, changeDisplayItemView and setRedPointState change only what is shown and never
 * write back to the SocialItem.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItem;

public class SocialItemView extends FrameLayout {


    private SocialItem mParams; // socialView参数
    private ImageView mIvItemIcon; // 按钮icon
    private TextView mtvItemName; // 按钮名称
    private ImageView mIvItemSelectedIcon; // 被选中状态的Icon
    private ImageView mIvRedPoint; // 有新消息的红点

    public SocialItemView(Context context, SocialItem params) {
        super(context);
        mParams = params;
        initViewElement(context);
    }

    private void initViewElement(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,
                "i1_sdk_fb_social_item_view"), this);
        mIvItemIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_social_item"));
        mtvItemName = (RadioButton) findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));
        mIvItemSelectedIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context,
                "iv_item_selector"));
        mIvRedPoint = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));

        // The item's icon and text fields hold resource names, resolved against the given context.
        mIvItemIcon.setImageResource(ResourceUtils.getDrawableId(context, mParams.getIcon()));
        mtvItemName.setText(ResourceUtils.getString(context, mParams.getText()));

        // The initial state sets only the marker; the text color stays at the layout default until
        // changeDisplayItemView is called.
        if (mParams.isChecked()) {
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }

        if (mParams.isRedPoint()) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 响应按钮按下事件
     */
    public void changeDisplayItemView(boolean isChecked) {
        // Sets the text color and the marker together, unlike the constructor, which sets only the
        // marker.
        if (isChecked) {
            mtvItemName.setTextColor(ResourceUtils.getColor(getContext(), "i1_sdk_fb_social_item_text_checked"));
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            mtvItemName.setTextColor(ResourceUtils.getColor(getContext(), "i1_sdk_fb_social_item_text_normal"));
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 控制红点的显示
     */
    public void setRedPointState(boolean isShow) {
        // A layout without the red point view leaves this field null, and the call is then
        // skipped.
        if (mIvRedPoint == null) {
            return;
        }
        if (isShow) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }
}
