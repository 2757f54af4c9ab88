/*
 * Runs the app's cold start under Robolectric and prints the result instead of asserting.
 * StandIn.start() comes first, then the application built from the manifest, then the service
 * NBApp requested, then the activity named by the package's launch intent. The URL the web view
 * was asked to load is captured right after create(). That page is then fetched over HTTP and
 * printed, so the run needs NBServer to be answering on that address.
 */
package com.evrivex.nbenterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;

import standin.NBServer;
import standin.StandIn;

/**
 * The start, as the host does it, with nothing preset: the stand-in server (unless one already
 * holds its ports), NBApp made from the manifest, the service that NBApp asked to start, and the
 * activity of the package's launch intent. Prints what the web screen loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        StandIn.startRequestedService();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, launcher).create();
        // This is read after create() but before start() and resume(), because later lifecycle
        // steps load javascript: calls such as setBadge(0), which would replace the page URL.
        String page = shadowOf((WebView) screen.get().findViewById(R.id.wv_content)).getLastLoadedUrl();
        screen.start().resume().visible();
        // openStream() needs the captured page to be an http URL that the running server answers.
        System.out.println(type.getSimpleName() + " (" + context.getClass().getSimpleName() + ") loaded " + page
                + ":\n" + new String(NBServer.readAll(new URL(page).openStream()), "UTF-8"));
    }
}
