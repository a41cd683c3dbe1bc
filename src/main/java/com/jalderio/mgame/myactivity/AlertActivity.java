/*
 * Activity shown over the lock screen with the newest stored push message and two buttons. The
 * text comes from the last entry of the shared push list; layout and view ids are looked up by
 * resource name. One button opens the app's launch activity and both buttons close this screen.
 */
package com.jalderio.mgame.myactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalderio.mgame.getui.PushData;
import com.jalderio.mgame.getui.PushDemoReceiver;
import com.jalderio.mgame.util.Util;

/**
 * Shown over the lock screen when a push arrives while the device is locked: the latest message, "back to
 * game" (opens the game) and OK (closes).
 */
public class AlertActivity extends Activity implements View.OnClickListener {

    private View btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before any content is set, as the window feature API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // From API level 27 the Activity method is used; older versions use the window flag.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(Util.GetLayoutIdByName("mgame_alert", this));
        TextView tvTitle = findViewById(Util.GetIdByName("tv_alert_title", this));
        TextView tvMsg = findViewById(Util.GetIdByName("tv_alert_msg", this));
        btnBack = findViewById(Util.GetIdByName("btn_alert_back", this));
        btnBack.setOnClickListener(this);
        findViewById(Util.GetIdByName("btn_alert_ok", this)).setOnClickListener(this);

        // The size is read once, so the get below uses an index that existed at that moment; an
        // empty list leaves the layout's own texts.
        int size = PushDemoReceiver.sDataList.size();
        if (size > 0) {
            PushData last = PushDemoReceiver.sDataList.get(size - 1);
            tvTitle.setText(last.title);
            tvMsg.setText(last.message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            // Null when the package has no launcher activity, in which case only finish runs.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                // NEW_TASK with CLEAR_TOP brings a running game to the front and clears activities
                // above it.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launch);
            }
        }
        finish();
    }
}
