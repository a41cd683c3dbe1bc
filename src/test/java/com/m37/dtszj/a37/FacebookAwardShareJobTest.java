package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.FacebookDialogBase;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.SocialType;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import platform.server.LoginRoutes;
import platform.server.PlatformServer;
import platform.server.SocialRoutes;

/** Job 13: SDK_Facebook_Share "prizeId____serverId____roleId____roleName____imagePath". */
@RunWith(RobolectricTestRunner.class)
public class FacebookAwardShareJobTest {
    private PlatformServer server;
    private UnityTestActivity activity;
    private File image;

    static class Result extends SDKCallback {
        volatile int code = Integer.MIN_VALUE;

        @Override
        public void onResult(int code, Map<String, String> data) {
            this.code = code;
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically: forget the data dir of the previous test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = PlatformServer.start();
        LoginRoutes.reset();
        SocialRoutes.reset();
        FacebookDialogBase.shown.clear();
        activity = Robolectric.buildActivity(UnityTestActivity.class).setup().get();
        final Result login = new Result();
        RiverSDKApi.getInstance().sqSDKGuestLogin(activity, login);
        await(() -> login.code != Integer.MIN_VALUE);
        assertEquals(1, login.code);
        image = new File(activity.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @After
    public void tearDown() {
        FacebookDialogBase.outcome = FacebookDialogBase.Outcome.SUCCESS;
        server.stop();
    }

    @Test
    public void shareGetsContentFromServerSharesItsLinkAndTakesTheReward() throws Exception {
        UnityPlugin.SDK_Facebook_Share("p7____s1____r1____Hero____" + image.getAbsolutePath());
        await(() -> SocialRoutes.records("s1", "r1").length() > 0);

        JSONArray records = SocialRoutes.records("s1", "r1");
        assertEquals(1, records.length());
        assertEquals("Share reward p7", records.getJSONObject(0).getString("NAME"));
        ShareLinkContent shared = (ShareLinkContent) FacebookDialogBase.shown.get(0);
        assertTrue(shared.getContentUrl().toString().startsWith("https://fbapps.example/share/tk"));
    }

    @Test
    public void cancelledShareCallsBackMinusOneWithoutReward() throws Exception {
        FacebookDialogBase.outcome = FacebookDialogBase.Outcome.CANCEL;
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
        final Result share = new Result();
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "p7", uri, "s1", "r1", "Hero", share);
        await(() -> share.code != Integer.MIN_VALUE);

        assertEquals(-1, share.code);
        assertEquals(1, FacebookDialogBase.shown.size());
        assertEquals(0, SocialRoutes.records("s1", "r1").length());
    }
}
