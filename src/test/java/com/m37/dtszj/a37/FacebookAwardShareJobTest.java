/*
 * End-to-end test of the Facebook award share, run after a guest login against the server routes
 * that JobTestSupport starts. setUp clears the static state that would leak between tests:
 * FileProvider's root cache, the social routes, and the list of shown Facebook dialogs. It then
 * writes a small PNG to share. One test goes through the Unity plugin entry and expects a reward
 * recorded for the role; the other calls the SDK directly with a cancelled dialog and expects no
 * reward.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.FacebookDialogBase;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.share.SocialType;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import platform.server.SocialRoutes;

/** Facebook award share: SDK_Facebook_Share "prizeId____serverId____roleId____roleName____imagePath". */
public class FacebookAwardShareJobTest extends JobTestSupport {
    private UnityTestActivity activity;
    private File image;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically: forget the data dir of the previous test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed; if the field is absent, getDeclaredField
        // throws and every test here fails in setUp.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Clears the server's social records, so the record counts below only see this test.
        SocialRoutes.reset();
        // shown is static, so without clearing it index 0 and size 1 could refer to an earlier
        // test's dialog.
        FacebookDialogBase.shown.clear();
        activity = launchAndLogIn();
        image = new File(activity.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        // A 40×30 bitmap written as PNG at quality 100 gives the share a real image file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the share reads the file, so the whole image is on disk.
        out.close();
    }

    @After
    public void tearDown() {
        // outcome is static; restoring SUCCESS keeps the cancel test's setting from reaching later
        // tests.
        FacebookDialogBase.outcome = FacebookDialogBase.Outcome.SUCCESS;
    }

    @Test
    public void shareGetsContentFromServerSharesItsLinkAndTakesTheReward() throws Exception {
        // Fields split on "____": prize p7, server s1, role r1, role name Hero, then the image
        // path.
        UnityPlugin.SDK_Facebook_Share("p7____s1____r1____Hero____" + image.getAbsolutePath());
        // The share finishes in the background; await idles the main looper until the server holds
        // a record for s1/r1.
        await(() -> SocialRoutes.records("s1", "r1").length() > 0);

        JSONArray records = SocialRoutes.records("s1", "r1");
        assertEquals(1, records.length());
        assertEquals("Share reward p7", records.getJSONObject(0).getString("NAME"));
        ShareLinkContent shared = (ShareLinkContent) FacebookDialogBase.shown.get(0);
        // The shared link is expected to be the URL the server handed back for the share.
        assertTrue(shared.getContentUrl().toString().startsWith("https://fbapps.example/share/tk"));
    }

    @Test
    public void cancelledShareCallsBackMinusOneWithoutReward() throws Exception {
        FacebookDialogBase.outcome = FacebookDialogBase.Outcome.CANCEL;
        // The authority is the package name plus ".fileprovider"; the image lies in filesDir,
        // which the provider maps.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
        // call passes a fresh Result and waits until the SDK answers it.
        Result share = call(r -> RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "p7", uri, "s1", "r1", "Hero", r));

        // A cancelled dialog answers -1; the dialog was still shown once, and no reward was
        // recorded.
        assertEquals(-1, share.code);
        assertEquals(1, FacebookDialogBase.shown.size());
        assertEquals(0, SocialRoutes.records("s1", "r1").length());
    }
}
