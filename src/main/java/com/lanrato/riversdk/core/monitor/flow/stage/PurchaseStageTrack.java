/*
 * Derives purchase stage ids from each stage's position in an ordered list instead of a fixed
 * table.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.ArrayList;
import java.util.List;

class PurchaseStageTrack implements StageTrack {


    private List<String> stageNames;

    PurchaseStageTrack() {
        stageNames = new ArrayList<>();
    }

    @Override
    public int getStageId(String stageName) {
        for (int i = 0; i < stageNames.size(); i++) {
            if (stageNames.get(i).equals(stageName)) {
                // Position maps to id as (index + 1) * 10, e.g. query_purchase_start at index 2
                // gives 30 and resupply_end at index 15 gives 160; unmatched names give -1.
                return (i + 1) * 10;
            }
        }
        return -1;
    }

    @Override
    public void sortStages() {
        // Clearing first keeps repeated calls from appending duplicates, which would leave the ids
        // unchanged but grow the list.
        stageNames.clear();
        stageNames.add("init_start");
        stageNames.add("init_end");
        stageNames.add("query_purchase_start");
        stageNames.add("query_purchase_end");
        stageNames.add("query_product_start");
        stageNames.add("query_product_end");
        stageNames.add("get_orderid_start");
        stageNames.add("get_orderid_end");
        stageNames.add("inapp_purchase_start");
        stageNames.add("inapp_purchase_end");
        stageNames.add("consume_start");
        stageNames.add("consume_end");
        stageNames.add("deliver_start");
        stageNames.add("deliver_end");
        stageNames.add("resupply_start");
        stageNames.add("resupply_end");
    }

    @Override
    public String getFlowType() {
        return "purchase";
    }
}
