/*
 * Resolves a route string to an Activity class and starts it. On first use, routes() builds one
 * shared static map by loading a generated RouteTable class for each module in
 * RouterBuildInfo.ALL_MODULES and letting each table fill the map. Later lookups reuse that map.
 * intent() builds the Intent that both go methods launch, and neither method starts anything when
 * the route is unknown.
 */
package com.dorremex.easysourcesdk.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.RouterBuildInfo;
import com.dorremex.easylinkingutils.utils.ELog;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 路由跳转: 路由表来自 RouterBuildInfo.ALL_MODULES 中每个模块的 com.chenenyu.router.<Module>RouteTable
 */
public class BaseRouterService {
    /**
     * Filled once by routes() and never reset, so a module whose table fails to load stays missing
     * for the life of the process.
     */
    private static Map<String, Class<?>> sRoutes;

    /**
     * Synchronized so that two threads arriving on first use cannot both build and fill the map.
     */
    private static synchronized Map<String, Class<?>> routes() {
        if (sRoutes == null) {
            sRoutes = new HashMap<>();
            for (String module : RouterBuildInfo.ALL_MODULES.split(",")) {
                String name = module.trim();
                try {
                    // The class name comes from the capitalised module name, e.g. "chat" becomes
                    // com.chenenyu.router.ChatRouteTable. An empty name throws at charAt(0), and
                    // the catch below handles it.
                    Class<?> table = Class.forName("com.chenenyu.router."
                            + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "RouteTable");
                    ((RouteTable) table.newInstance()).handle(sRoutes);
                } catch (Exception e) {
                    // A failing module is only logged, and the loop goes on with the other
                    // modules.
                    ELog.e("BaseRouterService", "no route table for module " + name);
                }
            }
        }
        return sRoutes;
    }

    private static Intent intent(Context context, String route, Bundle bundle) {
        Class<?> target = routes().get(route);
        if (target == null) {
            ELog.e("BaseRouterService", "no activity for route " + route);
            return null;
        }
        Intent intent = new Intent(context, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A context that is not an Activity has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void goToActivity(Context context, String route, Bundle bundle) {
        Intent intent = intent(context, route, bundle);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void goToActivityForResult(Context context, String route, Bundle bundle, int requestCode) {
        Intent intent = intent(context, route, bundle);
        if (intent == null) {
            return;
        }
        // Only an Activity can receive a result. For any other context it falls back to a plain
        // start and ignores requestCode.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
