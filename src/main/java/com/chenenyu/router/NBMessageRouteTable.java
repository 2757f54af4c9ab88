/*
 * Fills a caller-supplied route map with three entries, each keyed by the simple name of the
 * activity class it points to.
 */
package com.chenenyu.router;

import com.evrivex.nbmessage.NBMessageActivity;
import com.evrivex.nbmessage.NBMessageUserNickSettingActivity;
import com.evrivex.nbmessage.NBMessageUserSettingActivity;

import java.util.Map;

public class NBMessageRouteTable implements RouteTable {

    @Override
    public void handle(Map<String, Class<?>> routeTable) {
        // Keys share one map with other route tables, and Map.put overwrites any class already
        // stored under the same name.
        routeTable.put("NBMessageUserNickSettingActivity", NBMessageUserNickSettingActivity.class);
        routeTable.put("NBMessageUserSettingActivity", NBMessageUserSettingActivity.class);
        routeTable.put("NBMessageActivity", NBMessageActivity.class);
    }
}
