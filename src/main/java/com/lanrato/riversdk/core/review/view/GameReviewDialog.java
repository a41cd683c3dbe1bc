/*
 * Builds and runs the five-star review prompt. The constructor inflates the layout, fills the
 * texts from DialogParams' ShowInfo and blocks back and outside touches. show() logs the event
 * with GameReviewManager and reports the display. Either button closes the dialog, and only
 * confirm opens the review link, through the manager's listener when one is set, otherwise through
 * WebViewUtil.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.ReviewContent;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * 五星评价弹窗：显示时记录并上报该事件，确认后打开评价链接
 */
public class GameReviewDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "GameReviewDialog";

    private final Activity activity;
    private final DialogParams params;
    private TextView confirmView;
    private TextView cancelView;

    public GameReviewDialog(Activity activity, DialogParams params) {
        super(activity);
        this.activity = activity;
        this.params = params;
        setupViews();
    }

    private void setupViews() {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_review_dialog"), null);
        setContentView(rootView);
        // With back and outside touches disabled, the two buttons are the dialog's own way to
        // close.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView titleView = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        TextView contentView = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        confirmView = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm"));
        cancelView = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_cancel"));
        ReviewContent.ShowInfo showInfo = params.getShowInfo();
        // Without ShowInfo the layout's default texts stay and confirm opens nothing.
        if (showInfo != null) {
            titleView.setText(showInfo.getTitle());
            contentView.setText(showInfo.getContent());
            // Empty or null button texts keep the layout's labels, while title and content are set
            // as given, so a null there shows empty.
            if (StringUtils.isNotEmpty(showInfo.getConfirmText())) {
                confirmView.setText(showInfo.getConfirmText());
            }
            if (StringUtils.isNotEmpty(showInfo.getCancelText())) {
                cancelView.setText(showInfo.getCancelText());
            }
        }
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void show() {
        // super.show() runs first, so BaseDialog's show tracking precedes the log and report;
        // showing the same instance twice logs and reports twice.
        super.show();
        GameReviewManager manager = GameReviewManager.getInstance();
        manager.logEventbyShow(activity.getApplicationContext(), params.getEventName());
        manager.reportReviewDialogShow(activity, params.getEventName(), params.getEventValue());
    }

    @Override
    public void onClick(View view) {
        // Tracking covers both buttons and runs before the dismiss.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        dismiss();
        if (view != confirmView || params.getShowInfo() == null) {
            return;
        }
        String link = params.getShowInfo().getLink();
        LogHelper.i(TAG, "open review link = " + link);
        GameReviewManager.ReviewDialogListener listener = GameReviewManager.getInstance().getReviewDialogListener();
        // A listener registered on the manager takes priority over the default browser opening.
        if (listener != null) {
            listener.openBrowserWithSession(activity, link);
        } else {
            WebViewUtil.openBrowser(activity, link);
        }
    }
}
