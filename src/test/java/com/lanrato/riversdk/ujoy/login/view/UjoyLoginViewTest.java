/*
 * Drives the real SDKLoginActivity hosting UjoyLoginView in Robolectric and checks the checks the
 * screen makes before any request is sent. Views are found by resource name through ResourceUtils,
 * and the register form is read from the latest Dialog. Refusals are read from the latest Toast.
 */
package com.lanrato.riversdk.ujoy.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.sylavik.yhjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen's own checks: login needs account and password; register needs the terms ticked and matching passwords. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UjoyLoginViewTest {

    /**
     * Resolves the id by resource name at run time; findViewById returns null when the root has no
     * such view.
     */
    private static View view(View root, String id) {
        return root.findViewById(ResourceUtils.getResourceId(root.getContext(), id));
    }

    /**
     * The cast fails if the named view is not an EditText.
     */
    private static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    @Test
    public void loginAndRegisterAreRefusedOnTheScreenUntilFilledIn() {
        // SDKLoginActivity builds whichever view class the IVIEW_CLASS_PATH extra names; here it
        // is UjoyLoginView.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDKLoginActivity.class)
                .putExtra(SDKLoginActivity.IVIEW_CLASS_PATH, UjoyLoginView.class.getName());
        SDKLoginActivity screen = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        // The decor view is the window's top view, so every view in the content can be found under
        // it.
        View root = screen.getWindow().getDecorView();
        type(root, "etAccount", "alice");
        // An account alone keeps login disabled; the button is enabled only once a password is
        // typed too.
        assertFalse(view(root, "btnLogin").isEnabled());
        type(root, "etPassword", "secret1");
        assertTrue(view(root, "btnLogin").isEnabled());

        view(root, "btnOpenRegister").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        type(form, "etRegisterAccount", "alice");
        type(form, "etRegisterPassword", "secret1");
        type(form, "etConfirmPassword", "secret2");
        view(form, "btnRegister").performClick();
        // Mismatched passwords are refused with the b1_error_cpasswd text as a Toast.
        assertEquals(screen.getString(R.string.b1_error_cpasswd), ShadowToast.getTextOfLatestToast());

        type(form, "etConfirmPassword", "secret1");
        // Going by the expected toast, this click leaves the terms unticked, so the agreement
        // notice is what refuses the register.
        view(form, "ivAgree").performClick();
        view(form, "btnRegister").performClick();
        assertEquals(screen.getString(R.string.b1_dialog_agreement_text), ShadowToast.getTextOfLatestToast());
        // A refused register leaves the form dialog open.
        assertTrue(dialog.isShowing());
    }
}
