/*
 * Checks DeviceInfo.formatTimeZoneOffset: the first flag adds the GMT prefix, the second adds a
 * colon between the hour and minute pairs.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Time-zone offset text sent with tracking data. */
public class DeviceInfoTest {

    @Test
    public void formatsOffsetWithSignPaddingAndOptionalParts() {
        int h = 3600 * 1000;
        assertEquals("GMT+09:00", DeviceInfo.formatTimeZoneOffset(true, true, 9 * h));
        // The offset -(5 h 30 min) gives hours 05 and minutes 30 with a leading minus, while zero
        // on the next line still gets a plus sign.
        assertEquals("-0530", DeviceInfo.formatTimeZoneOffset(false, false, -(5 * h + 30 * 60 * 1000)));
        assertEquals("GMT+0000", DeviceInfo.formatTimeZoneOffset(true, false, 0));
    }
}
