/*
 * Robolectric tests for the static SharedPrefUtils helpers, all run against the application
 * context. Values written with a null context are held per tag until a save with a real context
 * flushes them. Calls without a tag use the default preferences file. Reads with a null context
 * return the caller's default, and an empty key is not stored.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Named and default preference files; values saved without a context wait for the next save of the same tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void valueSavedWithoutContextIsWrittenWithNextSaveOfSameTag() {
        // With a null context both values are held in memory, so the file does not contain them
        // yet.
        SharedPrefUtils.putString(null, "order_store", "pending", "order-77");
        SharedPrefUtils.putString(null, "order_store", "token", "old");
        assertFalse(SharedPrefUtils.contains2(ctx, "order_store", "pending"));

        // The first save with a context writes the held values as well; the new token replaces the
        // held "old" one because it is written last.
        SharedPrefUtils.putString(ctx, "order_store", "token", "new");
        assertEquals("order-77", SharedPrefUtils.getString3(ctx, "order_store", "pending", ""));
        assertEquals("new", SharedPrefUtils.getString3(ctx, "order_store", "token", ""));

        // the cache is gone once written
        SharedPrefUtils.removeKey(ctx, "order_store", "pending");
        // This save must not bring pending back, which shows the held values were dropped after
        // the first flush.
        SharedPrefUtils.putInt(ctx, "order_store", "count", 3);
        assertFalse(SharedPrefUtils.contains2(ctx, "order_store", "pending"));
        // getAllStrings returns every value as a string, so the int 3 reads back as "3".
        assertEquals("3", SharedPrefUtils.getAllStrings(ctx, "order_store").get("count"));
    }

    @Test
    public void untaggedValuesGoToDefaultPreferences() {
        // Untagged writes land in the same file that PreferenceManager.getDefaultSharedPreferences
        // returns.
        SharedPrefUtils.putBoolean(ctx, "first_run", true);
        SharedPrefUtils.putInt(ctx, "launches", 4);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("first_run", false));
        assertTrue(SharedPrefUtils.getBoolean2(ctx, "first_run", false));
        assertEquals(4, SharedPrefUtils.getInt2(ctx, "launches", 0));
        // DEFAULT_SP_TAG names that same default file, so a tagged read with it sees the untagged
        // value.
        assertEquals(4, SharedPrefUtils.getInt3(ctx, SharedPrefUtils.DEFAULT_SP_TAG, "launches", 0));

        // clearAll empties the default file, so the read falls back to its default of 0.
        SharedPrefUtils.clearAll(ctx);
        assertEquals(0, SharedPrefUtils.getInt2(ctx, "launches", 0));
    }

    @Test
    public void nullContextReadsGiveDefaultsAndEmptyKeyIsNotSaved() {
        assertEquals("def", SharedPrefUtils.getString3(null, "t", "k", "def"));
        assertEquals(9L, SharedPrefUtils.getLong2(null, "t", "k", 9L));
        // A value with an empty key is dropped, leaving the tag's file empty.
        SharedPrefUtils.putString(ctx, "t", "", "v");
        assertTrue(SharedPrefUtils.getAllStrings(ctx, "t").isEmpty());
    }

    @Test
    public void bundleSavedWithoutContextIsMergedNewValuesWin() {
        Bundle early = new Bundle();
        early.putString("roleId", "r1");
        early.putString("serverId", "s1");
        // A bundle given with a null context is held as well.
        SharedPrefUtils.putBundle(null, "role_info", early);

        Bundle now = new Bundle();
        now.putString("serverId", "s2");
        now.putLong("ts", 5L);
        // On the flush the held and new bundles are merged: roleId survives from the held one,
        // serverId takes the new value s2, and ts is added.
        SharedPrefUtils.putBundle(ctx, "role_info", now);

        assertEquals("r1", SharedPrefUtils.getString3(ctx, "role_info", "roleId", ""));
        assertEquals("s2", SharedPrefUtils.getString3(ctx, "role_info", "serverId", ""));
        assertEquals(5L, SharedPrefUtils.getLong2(ctx, "role_info", "ts", 0L));
    }
}
