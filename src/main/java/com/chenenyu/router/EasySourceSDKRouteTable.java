/*
 * Registers two route names into the shared route map passed to handle, each mapped to the
 * activity class of that name.
 */
package com.chenenyu.router;

import com.dorremex.easysourcesdk.ui.qr.QRActivity;
import com.dorremex.easysourcesdk.view.RotatePhotoActivity;

import java.util.Map;

public class EasySourceSDKRouteTable implements RouteTable {

    @Override
    public void handle(Map<String, Class<?>> routeTable) {
        routeTable.put("RotatePhotoActivity", RotatePhotoActivity.class);
        routeTable.put("QRActivity", QRActivity.class);
    }
}
