/*
 * Checks StageIdFinder lookups by flow name and stage name on the shared singleton, which is
 * initialized once before any test runs.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Stage ids: fixed login stages; purchase stages numbered (position+1)*10; anything else -1. */
public class StageIdFinderTest {

    @BeforeClass
    public static void init() {
        // Runs once for the class because getInstance returns one shared finder, so every test
        // reads the same tables.
        StageIdFinder.getInstance().init();
    }

    @Test
    public void loginStagesHaveFixedIds() {
        StageIdFinder f = StageIdFinder.getInstance();
        assertEquals(10, f.getStageId("login", "show_privacy_dialog"));
        assertEquals(30, f.getStageId("login", "login_view"));
        assertEquals(50, f.getStageId("login", "request_login_api"));
        // init_start is a purchase stage, not a login stage, so the login flow answers -1.
        assertEquals(-1, f.getStageId("login", "init_start"));
    }

    @Test
    public void purchaseStagesFollowTheirOrder() {
        StageIdFinder f = StageIdFinder.getInstance();
        assertEquals(10, f.getStageId("purchase", "init_start"));
        // By the (position+1)*10 rule, 70 puts get_orderid_start at position 6 and 160 puts
        // resupply_end at position 15.
        assertEquals(70, f.getStageId("purchase", "get_orderid_start"));
        assertEquals(160, f.getStageId("purchase", "resupply_end"));
        assertEquals(-1, f.getStageId("purchase", "acknowledge_start"));
    }

    @Test
    public void unknownFlowHasNoStages() {
        assertEquals(-1, StageIdFinder.getInstance().getStageId("share", "login_view"));
    }

    @Test
    public void initTwiceKeepsIds() {
        // A second init must not append or renumber entries, so init_end stays at position 1 with
        // id 20.
        StageIdFinder.getInstance().init();
        assertEquals(20, StageIdFinder.getInstance().getStageId("purchase", "init_end"));
    }
}
