/*
 * Checks EventDao against the Robolectric application context. A one-time event name reads as
 * reported only after it is recorded, and the period's saved play time reads back as stored, with
 * negative input clamped to zero.
 */
package com.lanrato.riversdk.core.monitor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One-time event store and the saved play-time of the current period. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDaoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void recordedEventIsReported() {
        EventDao dao = EventDao.getInstance();
        // Nothing is recorded yet for this name, and recording it must not mark any other name,
        // such as one_dollar.
        assertFalse(dao.hasReportedEvent(ctx, "first_purchase"));
        dao.recordEvent(ctx, "first_purchase");
        assertTrue(dao.hasReportedEvent(ctx, "first_purchase"));
        assertFalse(dao.hasReportedEvent(ctx, "one_dollar"));
    }

    @Test
    public void throughTimeIsKeptAndNeverNegative() {
        EventDao dao = EventDao.getInstance();
        assertEquals(0L, dao.getThroughTimeInPeroid(ctx));
        dao.saveThroughTimeInPeriod(ctx, 65000L);
        assertEquals(65000L, dao.getThroughTimeInPeroid(ctx));
        // A negative value such as -5 is read back as 0 rather than -5.
        dao.saveThroughTimeInPeriod(ctx, -5L);
        assertEquals(0L, dao.getThroughTimeInPeroid(ctx));
    }
}
