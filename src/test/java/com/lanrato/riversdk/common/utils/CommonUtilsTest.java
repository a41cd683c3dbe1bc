/*
 * These tests call CommonUtils' static helpers directly and check their outputs, with Bundle and
 * Activity running under Robolectric. The conversion cases pin down edge behaviour: empty or
 * broken input gives an empty map or an empty string, and null values come out as the text "null".
 * The timing cases work from the real clock: one waits past a second before clicking, and the
 * other builds timestamps relative to now.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** JSON <-> map/bundle conversions used for callback data, the click guard, the day count and the activity check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilsTest {

    @Test
    public void jsonToMapTakesOnlyTopLevelAsText() throws Exception {
        // Numbers and booleans become their text form, and the nested object is kept as JSON text
        // that parses back.
        Map<String, String> map = CommonUtils.jsonToMap("{\"code\":1,\"data\":{\"uid\":\"u9\"},\"ok\":true}");
        assertEquals(3, map.size());
        assertEquals("1", map.get("code"));
        assertEquals("true", map.get("ok"));
        assertEquals("u9", new JSONObject(map.get("data")).getString("uid"));

        // Empty or unparseable input gives an empty map, not an exception.
        assertTrue(CommonUtils.jsonToMap("").isEmpty());
        assertTrue(CommonUtils.jsonToMap("{not json").isEmpty());
    }

    @Test
    public void mapAndBundleToJsonWriteNullAsTextAndEmptyAsEmptyString() throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("productId", "gem_60");
        map.put("price", null);
        JSONObject json = new JSONObject(CommonUtils.mapToJson(map));
        assertEquals("gem_60", json.getString("productId"));
        // A null map value reads back as the string "null".
        assertEquals("null", json.getString("price"));
        // An empty map gives "" rather than "{}".
        assertEquals("", CommonUtils.mapToJson(new HashMap<String, String>()));

        Bundle bundle = new Bundle();
        bundle.putInt("level", 12);
        bundle.putString("name", null);
        JSONObject fromBundle = new JSONObject(CommonUtils.bundleToJson(bundle));
        // Non-string bundle values come out as text, so int 12 reads as "12".
        assertEquals("12", fromBundle.getString("level"));
        assertEquals("null", fromBundle.getString("name"));
        // An empty Bundle also gives "".
        assertEquals("", CommonUtils.bundleToJson(new Bundle()));
    }

    @Test
    public void secondClickWithinASecondIsDouble() throws Exception {
        // Waiting more than one second means a click recorded by another test can't make the first
        // call count as a double.
        Thread.sleep(1100);
        assertFalse(CommonUtils.isDoubleClick());
        // The call made right away falls inside the one-second window.
        assertTrue(CommonUtils.isDoubleClick());
    }

    @Test
    public void daysSinceCountsWholeDays() {
        long day = 24L * 3600 * 1000;
        // Half a day counts as 0, and three days plus one second counts as 3, so partial days are
        // dropped.
        assertEquals(0, CommonUtils.getDaysSince(System.currentTimeMillis() - day / 2));
        assertEquals(3, CommonUtils.getDaysSince(System.currentTimeMillis() - 3 * day - 1000));
    }

    @Test
    public void finishingActivityIsNoLongerValid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CommonUtils.isValidActivity(activity));
        activity.finish();
        // After finish() the activity no longer counts as valid.
        assertFalse(CommonUtils.isValidActivity(activity));
    }
}
