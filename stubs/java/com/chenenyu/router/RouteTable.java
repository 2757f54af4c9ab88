/*
 * Stand-in for the router library's RouteTable (com.chenenyu.router), which no reachable registry
 * serves: each module's generated table fills the route-to-activity map. The lookup itself is the
 * project's BaseRouterService.
 */
package com.chenenyu.router;

import java.util.Map;

public interface RouteTable {
    void handle(Map<String, Class<?>> routeTable);
}
