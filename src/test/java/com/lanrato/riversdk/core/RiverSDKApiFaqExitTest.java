/*
 * Drives two facade calls on a Robolectric activity. sqSDKPresentFAQView reads the logged-in flag
 * from the shared UserInformation singleton. When logged out it only shows a toast; when logged in
 * it starts an ACTION_VIEW intent whose query carries the open id, the session token, a timestamp
 * and a sign. sqSDKExitGame shows a dialog whose buttons are found by resource name, and each
 * click reports to the callback once.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Row 17 of the jobs through the facade: sqSDKPresentFAQView sends the browser to the signed FAQ page when logged in
// (a toast otherwise); sqSDKExitGame shows the exit dialog and answers 1 on confirm, 0 on cancel.
@RunWith(RobolectricTestRunner.class)
public class RiverSDKApiFaqExitTest {

    /**
     * A fully set-up activity is needed so the started intents and the dialog have a window and
     * can be inspected through its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void faqOpensTheSignedServicePageOnlyWhenLoggedIn() {
        // The login flag lives on a singleton shared across tests, so each step sets it explicitly
        // instead of relying on earlier state.
        UserInformation.getInstance().setLoggedInFlag(false);
        RiverSDKApi.getInstance().sqSDKPresentFAQView(activity, null);
        // A null from getNextStartedActivity shows that no intent was fired in the logged-out
        // case.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

        UserInformation.getInstance().setLoggedInFlag(true);
        UserInformation.getInstance().setOpenId("u100");
        UserInformation.getInstance().setSessionToken("acc100");
        RiverSDKApi.getInstance().sqSDKPresentFAQView(activity, null);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        Uri uri = browse.getData();
        // Scheme, host and path are joined so the base address can be compared without its query
        // part.
        assertEquals("https://auth.acme-publisher.example/toService.do", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        assertEquals("FAQ", uri.getQueryParameter("includeName"));
        assertEquals("u100", uri.getQueryParameter("userId"));
        // The userName parameter carries the session token, not a display name.
        assertEquals("acc100", uri.getQueryParameter("userName"));
        String ptCode = SDKInformation.getInstance().getConfigMap().getStringData("PTCODE");
        // The sign is the md5 of (md5 of the configured PTCODE + userId + the timeStamp read from
        // the same URI). The test therefore recomputes it from that URI instead of fixing a value.
        assertEquals(Md5Util.md5(Md5Util.md5(ptCode) + "u100" + uri.getQueryParameter("timeStamp")),
                uri.getQueryParameter("sign"));
    }

    @Test
    public void exitGameAnswersOneOnConfirmAndZeroOnCancel() {
        final List<Integer> codes = new ArrayList<>();
        // Collects every code the callback receives, in order, across both dialogs.
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                codes.add(code);
            }
        };
        RiverSDKApi.getInstance().sqSDKExitGame(activity, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_exit_confirm")).performClick();
        // Confirm closes the dialog as well as calling back.
        assertFalse(dialog.isShowing());

        RiverSDKApi.getInstance().sqSDKExitGame(activity, callback);
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(activity, "btn_exit_cancel")).performClick();
        // The confirm answer from the first dialog comes before the cancel answer from the second.
        assertEquals("[1, 0]", codes.toString());
    }
}
