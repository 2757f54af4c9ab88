/*
 * Checks that Robolectric builds NBApp, the application class named in the manifest, and that its
 * start wires it in as BaseApplication's context and sets GlobalVar.notifyManager. It also checks
 * that the global user is written through to storage, so a later read returns the saved fields
 * rather than the in-memory bean.
 */
package com.evrivex.nbenterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.evrivex.nbenterprise.activity.application.NBApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NBAppTest {

    @Test
    public void manifestStartsNBAppWithItsWiring() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(NBApp.class, app.getClass());
        // getAppContext() returns a holder, and assertSame proves it holds this very instance, not
        // an equal copy.
        assertSame(app, BaseApplication.getAppContext().get());
        assertNotNull(GlobalVar.notifyManager);
    }

    @Test
    public void globalUserIsReadBackFromTheDatabase() {
        LoginBean user = new LoginBean();
        user.setPhone("13800000001");
        user.setNickName("阿明");
        user.setChatSign("sign-1");
        GlobalVar.setGlobalUserInfo(user);

        user.setPhone("");  // the cached bean no longer counts: the next read goes to tour.db
        LoginBean stored = GlobalVar.getGlobalUserInfo();
        assertEquals("13800000001", stored.getPhone());
        assertEquals("阿明", stored.getNickName());
        assertEquals("sign-1", stored.getChatSign());
        // The company was never set, yet it reads back as the four-letter text "null", not a Java
        // null.
        assertEquals("null", stored.getCompany());
    }
}
