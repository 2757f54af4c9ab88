/*
 * Checks the HTTP layer against the NBServer from StandIn.start(), which is started once for the
 * whole class. It covers a user-info GET parsed into a BaseObjectBean of ContactBean, and a SOAP
 * file upload fetched back through PIC_HOST. It also checks how the GlobalVar addresses read when
 * the nb.server property is absent.
 */
package com.dorremex.easysourcesdk.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dorremex.easysourcesdk.model.base.BaseObjectBean;
import com.dorremex.easysourcesdk.util.soapupload.SOAPUpLoadUtils;
import com.evrivex.nbmessage.model.ContactBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import standin.NBServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /**
     * Sends a GET with the mobile parameter and waits for either callback. The map then holds an
     * error or a bean, and any error fails the test.
     */
    private static BaseObjectBean<ContactBean> getUserInfo(String mobile) throws Exception {
        final Map<String, Object> result = new HashMap<>();
        OkHttpUtils.get().url(HttpInterface.Document.GET_USER_INFO)
                .addParams("mobile", mobile)
                .build()
                .execute(new Callback<BaseObjectBean<ContactBean>>() {
                    @Override
                    public BaseObjectBean<ContactBean> parseNetworkResponse(Response response, int i) throws Exception {
                        // The anonymous TypeReference subclass keeps the generic argument, so data
                        // is parsed as a ContactBean rather than a plain JSON map.
                        return JSONObject.parseObject(response.body().string(),
                                new TypeReference<BaseObjectBean<ContactBean>>() {}.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        result.put("error", e);
                    }

                    @Override
                    public void onResponse(BaseObjectBean<ContactBean> response, int i) {
                        result.put("bean", response);
                    }
                });
        // Polls until one of the callbacks has written into the map.
        StandIn.await(() -> !result.isEmpty());
        assertNull(result.get("error"));
        @SuppressWarnings("unchecked")
        BaseObjectBean<ContactBean> bean = (BaseObjectBean<ContactBean>) result.get("bean");
        return bean;
    }

    @Test
    public void userInfoComesBackAsBean() throws Exception {
        // Confirms the request goes to the local server.
        assertTrue(HttpInterface.Document.GET_USER_INFO.startsWith("http://127.0.0.1:8888/"));
        BaseObjectBean<ContactBean> bean = getUserInfo("13800000001");
        // A known mobile returns OK, with the nickname, chat sign and company filled in.
        assertEquals(NBServer.OK, bean.getStatus());
        assertEquals("小明", bean.getData().getNickName());
        assertEquals("c-service-1", bean.getData().getUserChatSign());
        assertEquals("宁波示例公司", bean.getData().getUserCompany());

        // An unknown mobile returns a status other than OK.
        assertNotEquals(NBServer.OK, getUserInfo("10000000000").getStatus());
    }

    @Test
    public void soapUploadIsServedBackByteForByte() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        byte[] bytes = new byte[3000];
        // Each byte is i * 7 truncated to a byte, so the content varies and any reordering or loss
        // would show.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();

        // upload returns a JSON reply whose data is a path relative to PIC_HOST, ending in the
        // file's .txt extension.
        org.json.JSONObject reply = new org.json.JSONObject(SOAPUpLoadUtils.upload(file));
        assertEquals(NBServer.OK, reply.getInt("status"));
        assertTrue(reply.getString("data").endsWith(".txt"));
        // Reads the stored file back and compares it byte for byte.
        byte[] served = NBServer.readAll(new URL(GlobalVar.PIC_HOST + reply.getString("data")).openStream());
        assertArrayEquals(bytes, served);
    }

    @Test
    public void addressesStayAsWrittenWithoutTheSetting() {
        try {
            // With nb.server cleared, toggling to RELEASE sets HOST, PIC_HOST, UPLOAD_URL and the
            // user-info URL to their fixed release values.
            System.clearProperty("nb.server");
            GlobalVar.toggleSvrAddrType(GlobalVar.SvrAddrType.RELEASE);
            assertEquals("203.0.113.10", GlobalVar.HOST);
            assertEquals("http://pic.example/upload/app/", GlobalVar.PIC_HOST);
            assertEquals("http://upload.example/ashx/UploadPicOrFile.asmx", GlobalVar.UPLOAD_URL);
            assertEquals("http://203.0.113.10:8888/api/user/getUserInfo", HttpInterface.Document.GET_USER_INFO);
        } finally {
            // Restores the property and toggles again so that the addresses point back at the
            // local server for the other tests.
            System.setProperty("nb.server", "127.0.0.1");
            GlobalVar.toggleSvrAddrType(GlobalVar.SvrAddrType.RELEASE);
        }
    }
}
