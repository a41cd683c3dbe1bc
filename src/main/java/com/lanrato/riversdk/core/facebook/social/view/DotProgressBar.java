/*
 * Draws an invitation progress bar with three parts: a filled bar scaled to the current count
 * against the largest award threshold, a count label that follows the bar's end, and one dot per
 * threshold whose image shows whether that threshold is reached. setCurrentInvitedNum only stores
 * the count. setAwardNumList stores the thresholds and registers a one-shot pre-draw callback,
 * which does all the measuring and positioning once child widths are known. The count is read when
 * that callback runs, so it must be set before the next draw pass.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.util.List;

public class DotProgressBar extends RelativeLayout {

    private Context mContext;
    /**
     * Award thresholds. The last element is taken as the maximum, so the list must be non-empty
     * with its largest value last.
     */
    private List<Double> mNumList;
    /**
     * Invited count, stored as a double so that divisions against the thresholds stay fractional.
     */
    private double mCurrentCount;

    private ImageView loadingView;
    private ImageView loadingViewBg;
    private ImageView currentView;
    private ImageView reachView;
    private TextView reachText;
    private RelativeLayout progressBarContainer;

    public DotProgressBar(Context context) {
        this(context, null);
        mContext = context;
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Lets onDraw run for this layout, which a ViewGroup otherwise skips.
        setWillNotDraw(false);
        // Inflates the layout into this view itself, so the lookups in initViewElement find
        // children of this bar.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_dot_progress_view"), this);
        initViewElement(context);
    }

    private void initViewElement(Context context) {
        loadingView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_loading"));
        loadingViewBg = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_loading_bg"));
        currentView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_current"));
        reachView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_hover"));
        reachText = (TextView) findViewById(ResourceUtils.getResourceId(context, "tv_reach_text"));
        progressBarContainer = (RelativeLayout) findViewById(ResourceUtils.getResourceId(context, "rl_container"));
    }

    // 注意组件宽度的改变
    @SuppressLint("NewApi")
    private void updateProgressBarView() {
        // Positions depend on measured widths, which are zero before layout, so the work waits for
        // a pre-draw callback.
        final ViewTreeObserver observer = loadingView.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(mNumList != null) {
                    int bgWidth = loadingViewBg.getWidth();
                    double maxData = mNumList.get(mNumList.size() - 1);
                    int textViewHalfWidth = reachText.getWidth() / 2;
                    // Example: thresholds [10, 20, 30], count 20 and a 300 px background give a
                    // pace of 0.667, so the filled bar becomes 200 px wide.
                    double pace = mCurrentCount / maxData;
                    ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
                    layoutParams.width = (int) (bgWidth * pace);
                    loadingView.setLayoutParams(layoutParams);
                    loadingView.setVisibility(VISIBLE);
                    reachText.setText(((int)mCurrentCount) + "人");
                    // Keeps the label inside the bar. With a 40 px label, 200 + 20 < 300, so the
                    // label is centred on the bar end at x = 180. Near the end, it is
                    // right-aligned to x = bgWidth minus its width.
                    if(bgWidth * pace + textViewHalfWidth >= bgWidth) {
                        reachText.setX(bgWidth - reachText.getWidth());
                    } else {
                        reachText.setX(layoutParams.width - textViewHalfWidth);
                    }
                    boolean hasReach = false;
                    for (Double num : mNumList) {
                        // Dots are placed against maxData + 1 rather than maxData. In the example,
                        // the 10 dot sits at 10/31 of 300, about 96 px, minus half the hover dot's
                        // width.
                        double posePoint = (num / (maxData + 1));
                        ImageView view = new ImageView(mContext);
                        // Thresholds below or equal to the count get the hover image and those
                        // above get the unreached image. An exact match also sets hasReach.
                        if (num < mCurrentCount) {
                            view.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                        } else if (num > mCurrentCount) {
                            view.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_unreach"));
                        } else if (num == mCurrentCount) {
                            view.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                            hasReach = true;
                        }

                        LayoutParams params = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        view.setLayoutParams(params);
                        view.setX((int) (posePoint * bgWidth) - reachView.getWidth() / 2);
                        // Each dot is inserted at child index 3, so dots added later sit before
                        // earlier ones in the container's child order.
                        progressBarContainer.addView(view, 3);
                    }

                    // A zero count hides the current marker and the label. Otherwise the marker
                    // shows only when the count equals some threshold exactly, as 20 does in the
                    // example, where the marker lands near 193 px.
                    if(mCurrentCount == 0) {
                        currentView.setVisibility(View.INVISIBLE);
                        reachText.setVisibility(View.INVISIBLE);
                    } else {
                        double point = mCurrentCount / (maxData + 1);
                        currentView.setX((int) (point * bgWidth) - currentView.getWidth() / 2);
                        if (hasReach) {
                            currentView.setVisibility(View.VISIBLE);
                        } else {
                            currentView.setVisibility(View.GONE);
                        }
                    }
                    // Removed after one run so that dots are not added again on later draws. The
                    // listener stays registered while mNumList is null.
                    loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current drawing pass, so the bar is drawn only after
                // the changed widths and positions are applied.
                return false;
            }
        };
        observer.addOnPreDrawListener(listener);
    }

    /**
     * Stores the thresholds and schedules the layout work. Calling it again registers another
     * callback, which adds a fresh set of dots.
     */
    public void setAwardNumList(List<Double> numList) {
        mNumList = numList;
        updateProgressBarView();
    }

    /**
     * Only stores the value. It is applied when the pending pre-draw callback runs.
     */
    public void setCurrentInvitedNum(int num) {
        mCurrentCount = num;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loadingViewBg.getWidth();
    }
}
