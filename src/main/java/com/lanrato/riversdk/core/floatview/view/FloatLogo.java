/*
 * Builds the floating logo as a square frame holding an inner frame, with the logo image and a
 * small red-dot image layered inside it. Size, margins, drawable names and an optional image URL
 * come from a FloatLogoParams object. FloatLogoBuilder fills that object, and the private
 * constructor receives it before initView runs. After construction, refresh moves the inner frame
 * and the dot to the left or right side, and setState swaps the logo image among three states.
 * setRedPointState shows or hides the dot, and show and hide toggle both the outer and the inner
 * frame.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FloatLogoParams;

/**
 * 悬浮Logo自定义View
 */
public class FloatLogo extends FrameLayout {

    /**
     * Side values for refresh; any other value leaves the gravity and margins as they are.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    private Context mContext;

    private FloatLogoParams mFloatLogoParams;

    private FrameLayout mRootView;
    private ImageView mSuspendIv;
    private ImageView mRedPointIv;

    /**
     * States accepted by setState. STATE_ACTIVE and STATE_ALTERNATE pick the two extra drawable
     * names, while STATE_NORMAL and any unknown value fall back to the normal logo.
     */
    public static final class LogoState {
        public static final int STATE_NORMAL = 1;
        public static final int STATE_ACTIVE = 2;
        public static final int STATE_ALTERNATE = 3;
    }

    private void initView() {
        // The outer frame is a square with getLogoParams dp on each side, converted to pixels.
        LayoutParams params = new LayoutParams(DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getLogoParams()),
                DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getLogoParams()));
        setLayoutParams(params);

        mRootView = new FrameLayout(mContext);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(params);
        addView(mRootView);

        mSuspendIv = new ImageView(mContext);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        mSuspendIv.setLayoutParams(params);
        // This runs after mSuspendIv is assigned but before it is added, so the null guard in
        // setNormalLogoRes passes.
        setNormalLogoRes();
        mSuspendIv.setVisibility(View.VISIBLE);
        mRootView.addView(mSuspendIv);

        mRedPointIv = new ImageView(mContext);
        params = new LayoutParams(DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointParams()),
                DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointParams()));
        // The default placement puts the dot at the top right with top and right margins, the same
        // layout that refresh applies for LEFT.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.setMargins(0, DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin()),
                DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin()), 0);
        mRedPointIv.setLayoutParams(params);
        mRedPointIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointPicResName()));
        mRedPointIv.setVisibility(View.VISIBLE);
        mRootView.addView(mRedPointIv);

    }

    public FloatLogoParams getParams() {
        return mFloatLogoParams;
    }

    public void hide() {
        this.setVisibility(GONE);
        if (mRootView != null) {
            mRootView.setVisibility(GONE);
        }
    }

    /**
     * Flips the layout for the screen edge the logo sits on. For RIGHT, the inner frame hugs the
     * right and the dot moves to the top left with left and top margins; for LEFT, the reverse.
     */
    public void refresh(int side) {
        LayoutParams rootFrameParams = (LayoutParams) mRootView.getLayoutParams();
        LayoutParams rpIvParams = (LayoutParams) mRedPointIv.getLayoutParams();

        int margin = DisPlayUtil.dpToPx(mContext, mFloatLogoParams.getRedPointMargin());
        if (side == RIGHT) {
            rootFrameParams.gravity = Gravity.RIGHT;
            rpIvParams.gravity = Gravity.LEFT | Gravity.TOP;
            rpIvParams.setMargins(margin, margin, 0, 0);
        } else if (side == LEFT) {
            rootFrameParams.gravity = Gravity.LEFT;
            rpIvParams.gravity = Gravity.RIGHT | Gravity.TOP;
            rpIvParams.setMargins(0, margin, margin, 0);
        }

        // Setting the params again makes the views lay out with the changed gravity and margins. A
        // side other than LEFT or RIGHT reapplies them unchanged.
        mRootView.setLayoutParams(rootFrameParams);
        mRedPointIv.setLayoutParams(rpIvParams);
    }

    public FloatLogo setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the current image stays; it returns this either way so
        // calls can chain.
        if (bitmap == null || mSuspendIv == null) {
            return this;
        }
        mSuspendIv.setImageBitmap(bitmap);
        return this;
    }

    public void setNormalLogoRes() {
        if (mSuspendIv == null) {
            return;
        }

        // With an image URL, Glide loads it asynchronously into the logo view, resized to 50 by 50
        // dp, and uses the local drawable named by getLogoResName as placeholder, error and
        // fallback image. Without a URL, that local drawable is set directly. Glide is bound to
        // the application context, so the request is not tied to an activity lifecycle.
        if (StringUtils.isNotEmpty(mFloatLogoParams.getLogoImgUrl())) {
            int defaultlogoResId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
            RequestOptions opt = new RequestOptions()
                    .placeholder(defaultlogoResId)
                    .error(defaultlogoResId)
                    .fallback(defaultlogoResId)
                    .centerCrop()
                    .fitCenter().override(DisPlayUtil.dpToPx(mContext, 50), DisPlayUtil.dpToPx(mContext, 50));

            Glide.with(mContext.getApplicationContext()).load(mFloatLogoParams.getLogoImgUrl()).apply(opt).into(mSuspendIv);
        } else {
            mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName()));
        }
    }

    public void setRedPointState(boolean isShow) {
        if (mRedPointIv == null) {
            return;
        }
        // GONE is used, so the dot takes no space while it is off.
        if (isShow) {
            mRedPointIv.setVisibility(View.VISIBLE);
        } else {
            mRedPointIv.setVisibility(View.GONE);
        }
    }

    public void setState(int state) {
        if (mSuspendIv == null) {
            return;
        }

        switch (state) {
        case LogoState.STATE_ACTIVE:
            mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName()));
            break;
        case LogoState.STATE_ALTERNATE:
            mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName()));
            break;
        default:
            setNormalLogoRes();
        }
    }

    public void show() {
        this.setVisibility(VISIBLE);
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    private FloatLogo(Context context, FloatLogoParams params) {
        super(context);
        this.mContext = context;
        this.mFloatLogoParams = params;
        initView();
    }

    public static final class FloatLogoBuilder {
        /**
         * This field is static, so every builder instance writes to one shared params object, and
         * every FloatLogo built from any builder holds a reference to that same object. Values set
         * earlier carry into later builds.
         */
        private static FloatLogoParams params = new FloatLogoParams();

        public FloatLogo build(Context context) {
            return new FloatLogo(context, params);
        }

        public FloatLogo.FloatLogoBuilder setHideLeftLogoResName(String hideLeftLogoResName) {
            params.setHideLeftLogoResName(hideLeftLogoResName);
            return this;
        }

        public FloatLogo.FloatLogoBuilder setHideRightLogoResName(String hideRightLogoResName) {
            params.setHideRightLogoResName(hideRightLogoResName);
            return this;
        }

        public FloatLogo.FloatLogoBuilder setLogoImgUrl(String logoImgUrl) {
            params.setLogoImgUrl(logoImgUrl);
            return this;
        }

        public FloatLogo.FloatLogoBuilder setLogoParams(int logoParams) {
            params.setLogoParams(logoParams);
            return this;
        }

        public FloatLogo.FloatLogoBuilder setLogoResName(String logoResName) {
            params.setLogoResName(logoResName);
            return this;
        }

        public FloatLogo.FloatLogoBuilder setRedPointMargin(int redPointMargin) {
            params.setRedPointMargin(redPointMargin);
            return this;
        }

        public FloatLogo.FloatLogoBuilder setRedPointParams(int redPointParams) {
            params.setRedPointParams(redPointParams);
            return this;
        }

        public FloatLogo.FloatLogoBuilder setRedPointPicResName(String redPointPicResName) {
            params.setRedPointPicResName(redPointPicResName);
            return this;
        }
    }
}
