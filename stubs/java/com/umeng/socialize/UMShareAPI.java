/*
 * Stand-in for the share service's SDK (com.umeng.socialize), which no reachable registry serves.
 * Sharing is handed to Android's ACTION_SEND (see ShareAction); there are no platform results to
 * take back, so onActivityResult has nothing to do.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
