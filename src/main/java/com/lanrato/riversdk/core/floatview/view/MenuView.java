/*
 * Holds a menu of items built inside an inflated content layout, each showing an icon loaded from
 * a URL, a label and an optional red dot. addMenuChild inflates an item, tags it with its label,
 * and registers this view as its click listener. On a click, the view records it with
 * RiverDataMonitor, hides that item's red dot, and then passes the clicked item to the
 * OnMenuItemClickListener given to the constructor.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * 点击后的菜单 自定义View
 */
public class MenuView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "MenuView";

    /**
     * This tag is put on each item's dot so setRedPointState can find it with findViewWithTag.
     */
    public static final String RED_POINT = "RED_POINT";
    private OnMenuItemClickListener mListener;

    private Context mContext;
    private ViewGroup mContentView;

    public MenuView(Context context, OnMenuItemClickListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        initView();
    }

    private View buildMenuItem(String imgUrl, String desc, boolean isRedpointVisible) {
        ViewGroup itemLayout = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu_item"), null);
        ImageView redpoint = itemLayout.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));
        redpoint.setTag(RED_POINT);
        ImageView imageView = itemLayout.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon"));
        TextView textView = itemLayout.findViewById(ResourceUtils.getResourceId(mContext, "tv_name"));
        Glide.with(mContext.getApplicationContext()).load(imgUrl).into(imageView);
        textView.setText(desc);
        if (isRedpointVisible) {
            redpoint.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space in the item layout.
            redpoint.setVisibility(INVISIBLE);
        }
        // The label doubles as the item's tag, which is how a listener can tell items apart from
        // the View it receives. Two items with the same label carry equal tags.
        itemLayout.setTag(desc);
        itemLayout.setOnClickListener(this);
        return itemLayout;
    }

    private void initView() {
        mContentView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu"), null);
        // -1 by -1 means MATCH_PARENT on both axes for this view.
        LayoutParams params = new LayoutParams(-1, -1);
        addView(mContentView);
        setLayoutParams(params);
    }

    /**
     * 菜单item点击之后隐藏红点
     */
    private void setRedPointState(View itemLayout) {
        if (itemLayout == null && !(itemLayout instanceof ViewGroup)) {
            return;
        }
        ViewGroup item = (ViewGroup) itemLayout;
        // Searches the item and its children for a view whose tag equals RED_POINT.
        View redPoint = item.findViewWithTag(RED_POINT);

        if (redPoint == null) {
            return;
        }
        if (redPoint.getVisibility() == VISIBLE) {
            redPoint.setVisibility(INVISIBLE);
        }
    }

    public void addMenuChild(String imgUrl, String desc, boolean isRedpointVisible) {
        LogHelper.i(TAG, "addMenuChild url = " + imgUrl + " tag = " + desc
                + " isAddedRP = " + isRedpointVisible);
        if (mContentView != null) {
            mContentView.addView(buildMenuItem(imgUrl, desc, isRedpointVisible));
            // Items are appended in call order, and nothing stops a duplicate label.
            mContentView.invalidate();
            invalidate();
        }
    }

    public int getMenuItemCount() {
        return mContentView.getChildCount();
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        setRedPointState(view);
        if (mListener != null) {
            mListener.onMenuItemClick(view);
        }
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view);
    }
}
