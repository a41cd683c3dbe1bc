/*
 * The three log files are created out of date order, so the results must come from the names and
 * not from creation order. The names use a zero-padded year_month_day, so text order matches date
 * order: 2025_12_31 < 2026_03_02 < 2026_03_10. A folder that is missing or empty gives null from
 * both lookups.
 */
package com.lanrato.riversdk.common.log.pretty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** Log rotation picks files by their dated names: the earliest is deleted first, the latest is appended to. */
public class RiverLoggerTest {

    /**
     * TemporaryFolder is removed after each test, so no files carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void earliestAndLatestByName() throws Exception {
        File dir = tmp.newFolder("river_logs");
        new File(dir, "RiverLog_2026_03_02.log").createNewFile();
        new File(dir, "RiverLog_2025_12_31.log").createNewFile();
        new File(dir, "RiverLog_2026_03_10.log").createNewFile();
        assertEquals("RiverLog_2025_12_31.log", RiverLogger.findEarliestFile(dir.getPath()).getName());
        assertEquals("RiverLog_2026_03_10.log", RiverLogger.findLatestFile(dir.getPath()).getName());

        assertNull(RiverLogger.findEarliestFile(new File(dir, "missing").getPath()));
        assertNull(RiverLogger.findLatestFile(tmp.newFolder("empty").getPath()));
    }
}
